package unnamed;

import java.util.Vector;

/**
 * Набор данных, описывающих уровень игры: размеры и слои
 * с номерами тайлов, разобранные из текстового описания.
 */
public class MapData
{
  /** Одна или несколько карт данных, используемых на уровне */
  private byte[][] layers;

  /** Ширина уровня в клетках */
  private int width;

  /** Высота уровня в клетках */
  private int height;


  public MapData( String text )
  {
    this.width  = TileSet.extractShort( text, "width"  );
    this.height = TileSet.extractShort( text, "height" );
    // Layers are read from tags layer0, layer1 and so on.
    this.layers = MapData.parseLayers( text );
  }

  /** Разбирает текстовый файл, представляющий данные одного или нескольких уровней*/
  private static byte[][] parseLayers( String text )
  {
    // набор данных (включая нулевой)
    Vector layers = new Vector();

    // перебираем теги layer0..layerN
    String body;
    // The loop stops at the first missing tag, so layer numbers must run contiguously from 0.
    for( int l = 0; null != (body = TileSet.extractTag( text, "layer" + l )); l++ )
    {
      // и добавляем их данные в общий список
      layers.addElement( TileSet.parseByteList( body, ',' ));
    }

    // copyInto needs an array of exactly layers.size() slots.
    byte[][] rez = new byte[ layers.size() ][];
    layers.copyInto( rez );

    return rez;
  }


  public MapData() {}

  /**
   * Разбирает текст с картами и объектами уровня
   */
  public static GameWorld parseLevel( String sourceText )
  {
    // удаляем переводы строк и пробелы
    StringBuffer stripped = new StringBuffer( sourceText );
    // All spaces are removed, including those inside tag values, before TileSet and MapData parse
    // the text.
    int p = 0;
    while( p < stripped.length() )
    {
      char c = stripped.charAt( p );
      if( (c == '\r') ||
          (c == '\n') ||
          (c == ' ') )
      {
        stripped.deleteCharAt( p );
      }
      else
      {
        p++;
      }
    }
    sourceText = stripped.toString();

    // расшифровка тайлов
    TileSet tiles = new TileSet( sourceText );

    // номера тайлов для конструирования одного или...
    MapData map = new MapData( sourceText );

    GameWorld level = new GameWorld();
    level.tiles =
        MapData.buildLayers( map.width,
                             map.height,
                             map.layers,
                             tiles.getTiles() );
    // ...нескольких слоев
    level.collisionMap =
        MapData.buildCollisionMap( tiles.getKinds(),
                                  map.layers  );
    level.overlayMap =
        MapData.buildOverlayMap( tiles.getFlags(),
                                  map.layers  );

    // точка старта: номер клетки переводится в пиксели центра клетки
    String start = TileSet.extractTag( sourceText, "start" );
      int s[] = TileSet.parseIntList( start, ',' );

      // A cell number becomes the pixel centre of a 20-px cell: cell (3, 5) gives (70, 110).
      s[0] = s[0] * IsoGrid.CELL_SIZE + IsoGrid.CELL_SIZE / 2;
      s[1] = s[1] * IsoGrid.CELL_SIZE + IsoGrid.CELL_SIZE / 2;

      level.startPoint = s;

    return level;
  }

  /** Создает несколько слоев, полученных из текстового файла */
  private static TileMap buildLayers( int width, int height,
                                      byte layers[][], AnimatedSprite tiles[] )
  {
    // создаем уровень
    TileMap level =
        new TileMap( width, height, layers.length, tiles);

    // загружаем наборы номеров анимированных тайлов
    for( int l = 0; l < layers.length; l++ )
    {
      // строится новый слой
      IsoGrid layer = new IsoGrid( width, height );

      // заполняет его тайлами по номерам (0 - пустая клетка)
      byte[] map = layers[ l ];
      for( int i = 0; i < map.length; i++ )
      {
        int t = map[ i ];
        if( t != 0 )
        {
          // Tile number t maps to tiles[t - 1], so numbers run from 1 to tiles.length.
          AnimatedSprite tile = tiles[ t - 1 ];
          layer.setCell( i, tile );
        }
      }

      // level ставит слой окончательный на свое место
      level.setLayer( layer, l );
    }

    return level;
  }

  /**
   * Сводит все слои в одномерную карту типов тайлов
   */
  private static byte[] buildCollisionMap( byte kinds[], byte layers[][] )
  {
    // Every layer must be as long as layer 0, and at least one layer is required. A later layer
    // overwrites the kind set by an earlier one. Example: layer0[k] = 0 and layer1[k] = 4 give
    // rez[k] = 1, whatever kinds[3] holds.
    byte rez[] = new byte[layers[0].length];
    for( int i = 0; i < layers.length; i++ )
    {
      for( int k = 0; k < rez.length; k++ )
      {
        if( layers[i][k] != 0 )
        {
          rez[ k ] = kinds[ layers[i][k] - 1 ];

          // если в нулевом слое клетка пуста - ставим 1
          if( layers[0][k] == 0 )
          {
            rez[k] = 1;
          }
        }
      }
    }

    return rez;
  }

  /** Флаги тайлов второго слоя */
  private static byte[] buildOverlayMap( byte flags[], byte layers[][] )
  {
    // At least two layers are required here.
    byte layer[] = layers[1];
    byte rez[] = new byte[layer.length];

    for( int i = 0; i < rez.length; i++ )
    {
      if( layer[i] != 0 )
      {
        rez[i] = flags[ layer[i] - 1 ];
      }
    }

    return rez;
  }
}
