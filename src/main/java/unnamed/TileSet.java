/*
 * Parses a tile set config string. Each tag <tileN>, with N counting up from 1, holds
 * comma-separated fields: sprite path, frame count, kind and flags. The constructor loads each
 * strip without mirroring and stores the sprite, kind and flags at the same index in three
 * parallel arrays. The static helpers extract a tag's text, split it into fields and parse number
 * lists.
 */
package unnamed;

import java.util.Vector;

/**
 * класс для разбора параметров наземных тайловых объектов из XML файла
 */
class TileSet {
  private AnimatedSprite[] tiles;

  public TileSet(String config) {
    Vector v = new Vector();

    //превращаем строку XML тайлового набора в массив значений для быстрого
    //доступа
    String tag;
    // Stops at the first missing number, so tile1, tile2 and tile4 yield only two entries.
    for (int i = 1;
        (tag = extractTag(config, "tile" + i)) != null; i++) {
      // splitFields runs twice: once to size the array, once to fill it.
      String[] line = new String[splitFields(tag, ',').size()];
      splitFields(tag, ',').copyInto(line);
      
      v.addElement(line);
    }

    // copyInto replaces each row with the parsed line, so rows have as many fields as their tag.
    String[][] list = new String[v.size()][3];
    
    v.copyInto(list);

    //выделение памяти под ячейки тайлового набора
    tiles = new AnimatedSprite[list.length];
    kinds = new byte[list.length];
    flags = new byte[list.length];

    //непосредственно загрузка спрайтов
    for (int j = 0; j < list.length; j++) {
      String s; //путь к файлу тайла
      
      int c;
      s = list[j][SPRITE];

      // Steps stop at the first failure. A bad flags field leaves the sprite and kind set and
      // flags[j] at 0. A line with only a path leaves tiles[j] null.
      try {
        c = Integer.parseInt(list[j][COUNT]);

        //непосредственно загрузка спрайта
        tiles[j] = new AnimatedSprite(AnimatedSprite2.loadStrip(s, c, false));

        kinds[j] = Byte.parseByte(list[j][KIND]);
        flags[j] = Byte.parseByte(list[j][FLAGS]);
      } catch (Exception e) {
        System.out.println("ошибка загрузки " + s);
      }
    }
  }

  //массив отображаемых спрайтов
  public final AnimatedSprite[] getTiles() {
    return tiles;
  }

  //типы поверхностей
  public final byte[] getKinds() {
    return kinds;
  }

  //параметры для каждого типа
  public final byte[] getFlags() {
    return flags;
  }

  TileSet() {
  }

  /**
   * получить содержимое тега
   */
  public static String extractTag(String xml, String tag) {
    String open = "<" + tag + ">";
    String close = "</" + tag + ">";

    int start = xml.indexOf(open);
    // Both are first occurrences, so the text runs from the first opening tag to the first closing
    // tag.
    int end = xml.indexOf(close);

    int offset = open.length();

    if (start != -1 && end != -1) {
      return xml.substring(start + offset, end);
    } else {
      return null;
    }
  }

  /**
   * получение короткого числа
   */
  public static short extractShort(String xml, String tag) {
    String content = extractTag(xml, tag);

    if (content == null) {
      // A missing tag reads as 0; non-numeric text still throws NumberFormatException.
      return 0;
    }

    return Short.parseShort(content);
  }
  
  /**
   * разбиение строки по полям
   */
  private static Vector splitFields(String tag, char divider) {
    Vector v = new Vector();
    
    int i = 0;
    int j;
    int a;

    // Empty fields are dropped: ",a,,b," splits into "a" and "b".
    while (i < tag.length()) {
      //пропуск разделителей
      while (i < tag.length() && tag.charAt(i) == divider) {
        i++;
      }
      
      //позиция, с которой стартует поле
      j = i;
      a = i;
      
      while (j < tag.length() && tag.charAt(j) != divider) {
        j++;
      }
      
      // False only when dividers ran to the end of the string.
      if (a < j) {
        v.addElement(tag.substring(a, j));
      }
      
      i = j;
    }
    
    return v;
  }
  
  
  public static byte[] parseByteList(String tag, char divider) {
    Vector values = splitFields(tag, divider);
     
    byte[] c = new byte[values.size()];
    
    for (int i = 0; i < c.length; i++) {
      // Throws NumberFormatException for values outside -128..127.
      c[i] = Byte.parseByte((String) values.elementAt(i));
    }
    
    return c;
  }
  
  
  public static int[] parseIntList(String tag, char divider) {
    Vector values = splitFields(tag, divider);
     
    int[] c = new int[values.size()];
    
    for (int i = 0; i < c.length; i++) {
      c[i] = Integer.parseInt((String) values.elementAt(i));
    }
    
    return c;
  }
  
  /**
   * Column indices into each parsed tile line.
   */
  private static final int SPRITE = 0;
  private static final int COUNT = 1;
  private static final int KIND = 2;
  private static final int FLAGS = 3;
  
  private byte[] kinds;
  private byte[] flags;
}
