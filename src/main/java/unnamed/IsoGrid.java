package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * изометрическая сетка спрайтов
 * реализует логику построения графики в изометрии
 * (порядок отрисовки)
 */
public final class IsoGrid {
  /**
   * Cell edge in map units. Screen x steps by the full size per cell and screen y by half of it,
   * which gives the 2:1 iso diamond.
   */
  static final int CELL_SIZE = 20;

  private int rows;
  private int columns;
  /**
   * Row-major order: cell (x, y) is at index y * columns + x.
   */
  private AnimatedSprite[] cells;
  private Vector sprites;
  private int[] cellOffsets;
  
  public IsoGrid(int columns, int rows) {
    sprites = new Vector();

    this.columns = columns;
    this.rows = rows;

    cells = new AnimatedSprite[columns * rows];
    cellOffsets = buildOffsets(columns, rows);
  }

  /**
   * создание таблицы смещения для каждой позиции
   * @return смещения (x - в старшем слове, y - в младшем слове)
   */
  private int[] buildOffsets(int n, int m) {
    // Example with n = 4 and id 5: x = 1, y = 1, screen x = 0 * 20 - 20 = -20, screen y = 2 * 10 +
    // 20 = 40, stored as (-20 << 16) | 40.
    int[] offsets = new int[n * m];

    int id = 0;

    int x = 0;
    int y = 0;

    int xPos;
    int yPos;
    
    for (int i = 0; i < offsets.length; i++) {
      x = id % n;
      y = id / n;

      xPos = x - y;
      yPos = x + y;

      xPos = xPos * CELL_SIZE - CELL_SIZE;
      yPos = yPos * (CELL_SIZE / 2) + CELL_SIZE;

      xPos <<= 16; //x - в старшее слово
      // Only the low 16 bits of y are kept, read as unsigned, so the OR cannot disturb x in the
      // high word. x must fit in 16 signed bits.
      yPos &= 0x0000ffff;
      
      offsets[i] = xPos | yPos;
      
      id++;
    }
    
    return offsets;
  }

  /**
   * перевод экранного смещения в координату сетки (по оси x)
   */
  private static int toGridX(int x, int y) {
    // Example: x = 40, y = 30 gives 40 + (60 - 40) / 2 = 50.
    return x + (y * 2 - x) / 2;
  }

  /**
   * отображение сетки ячеек с учетом спрайтов
   */
  public final void paint(Graphics g, int srcX, int srcY, int w, int h) {
    //если движущихся спрайтов не была добавлена - отображаем ячейки в обычном режиме
    if (sprites.isEmpty()) {
      //определение индексов ячеек сетки:
      //x
      int tx = toGridX(srcX, srcY);
      //y
      int ty = (srcY * 2 - (srcX + w)) / 2;
      
      //индекс первой отображаемой фигуры на сетке
      int i = tx / CELL_SIZE;
      int j = ty / CELL_SIZE;

      // A negative view origin clamps to the first row and column.
      if (i < 0) i = 0;
      if (j < 0) j = 0;
      
      int cellId;
      int res;
      // Every row starts at the same column i and runs to the row end, unless a draw result ends
      // it early.
      for (int a = j; a < rows; a++) {
        cellId = a * columns + i;
        for (int b = i; b < columns; b++) {
          if (cells[cellId] != null) {
            // A result of 1 or 2 leaves the rest of this row undrawn and moves on to the next row.
            res = cells[cellId].draw(g, cellOffsets[cellId], srcX, srcY, w, h);

            //двигаться дальше - некуда!
            if (res == 1
              || res == 2)
                break;
          }

          cellId++;
        }
      }
    }
    //есть спрайты, двигающиеся по карте -
    //их нужно отображать по порядку "слева направо, сверху вниз"
    else {
      // Moving sprites are sorted in place by depthKey each frame, using a gap insertion sort.
      int size = sprites.size();
      
      int i = 0;
      int j;
      
      do 
      {
        // Finds the first gap not smaller than the sprite count. More sprites than the last gap,
        // 4711, would run past the table.
        j = sortGaps[i];
        i++;
      } while (j < size);
      
      // Passes use the gaps in decreasing order and end with gap 1, a plain insertion sort.
      while (--i >= 0) {
        j = sortGaps[i];
        
        for (int k = j; k < size; k++) {
          int t = k;
          
          AnimatedSprite2 v = (AnimatedSprite2) sprites.elementAt(k);
          while (t >= j && depthKey((AnimatedSprite2) sprites.elementAt(t - j)) > depthKey(v)) {
            sprites.setElementAt(sprites.elementAt(t - j), t);
                
            t -= j;
          }
    
          sprites.setElementAt(v, t);
        }
      }
      
      //индекс первой отображаемой фигуры на сетке
      int actorId = 0;
      AnimatedSprite2 s = null;
      
      // -1 makes the first visited cell fetch the first sprite.
      int actorCellId = -1;
      
      //x
      int tx = toGridX(srcX, srcY);
      //y
      int ty = (srcY * 2 - (srcX + w)) / 2;
      
      //тайлы
      i = tx / CELL_SIZE;
      j = ty / CELL_SIZE;
      
      if (i < 0) i = 0;
      if (j < 0) j = 0;
      
      int cellId;
      int res;
      for (int a = j; a < rows; a++) {
        cellId = a * columns + i;
        for (int b = i; b < columns; b++) {
          
  
          //есть движущиеся спрайты
          if (actorCellId <= cellId) {
            
            //нужно отобразить текущий спрайт
            if (s != null) {
              // The pending sprite is drawn before this cell's own sprite, so the cell is drawn
              // over it. Only one sprite is taken per visited cell.
              s.drawRelative(g, srcX, srcY);
            }
           
            //получаем новую позицию
            //если спрайтов не осталось - 
            //ставим ему недопустимую позицию
            if (this.sprites.size() > actorId) {  
              s = (AnimatedSprite2) this.sprites.elementAt(actorId);

              actorCellId = s.cellIndex(this);
              actorId++;
            }
            //последний спрайт.
            else {
              s = null;
              // cells.length is past every index, so no further sprite is fetched this frame.
              actorCellId = cells.length;
            }
          }
          
          if (cells[cellId] != null) {
            res = cells[cellId].draw(g, cellOffsets[cellId], srcX, srcY, w, h);

            //двигаться дальше - некуда!
            if (res == 1
              || res == 2)
                break;
          }
          
          cellId++;
        }
      }
      
      // The pending sprite and those not fetched yet lie at or past the last visited cell.
      if (s != null) s.drawRelative(g, srcX, srcY);
      while (actorId < this.sprites.size())
        ((AnimatedSprite2) this.sprites.elementAt(actorId++)).drawRelative(g, srcX, srcY);

      // Sprites must be added again for every frame, because the list is emptied after each paint.
      this.sprites.removeAllElements();
    }
  }
  
  /**
   * "целочисленная" глубина
   */
  private static int depthKey(AnimatedSprite2 s) {
    // Sorts by row first, then by column. Example: posY 3 and posX 10 give 3 * 4096 + 10 = 12298.
    // The order holds while posX stays in 0..4095.
    return (((int) s.posY) << 12) + ((int) s.posX);
  }
  
  private static final int[] sortGaps = {
    1,
    4,
    10,
    23,
    57,
    145,
    356,
    911,
    1968,
    4711
  };

  /**
   * добавляет спрайт для отображения
   */
  public final void addSprite(AnimatedSprite2 s) {
    sprites.addElement(s);
  }
  
  /**
   * получить ячейку
   */
  public final AnimatedSprite getCell(int id) {
    return cells[id];
  }

  /**
   * установка ячейки по индексу
   */
  public final void setCell(int id, AnimatedSprite cell) {
    cells[id] = cell;
  }
  
  public final int getColumns() {
    return columns;
  }
  
  public final int getRows() {
    return rows;
  }
}
