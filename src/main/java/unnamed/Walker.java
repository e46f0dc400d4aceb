package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A walking character with a health counter. Its position is in pixels, and each move is checked
 * against the collision map in 20-pixel cells.
 */
public class Walker extends AnimatedSprite2 implements Updatable
{
  protected boolean finished = false;
  protected IsoGrid map;      // передний слой уровня
  protected GameWorld level;  // текущий уровень
  // счетчики жизненных сил
  protected int maxHealth, health;


  /** Конструктор - создает спрайт персонажа */
  public Walker( int x, int y, GameWorld level )
  {
    super( x, y );
    this.map = level.getFrontLayer();
    this.level = level;
    // Row 2 moves along +x in tryMove.
    this.direction = 2; // начальное направление
  }

  /**
   * Загружает кадры из полосы картинок и группирует их попарно по направлениям
   */
  public static Image[][] loadFrames( String path ) throws IOException
  {
    // The strip must hold at least eight frames. The pairs are reordered so the row index matches
    // tryMove: 0 is -y, 1 is +y, 2 is +x, 3 is -x.
    Image strip[] = loadStrip( path, 4, true );
    return new Image[][] { { strip[2], strip[3] },
                           { strip[0], strip[1] },
                           { strip[4], strip[5] },
                           { strip[6], strip[7] }
    };
  }

  /** Восстанавливает заполняет счетчик жизненных сил */
  public final void refill()
  {
    health = maxHealth;
  }

  /** Опустошает счетчик жизненных сил */
  public final void drain()
  {
     // This leaves one point rather than zero.
     health = 1;
  }

  /**
   * Поместить на уровень (планирует вызов блока рисования)
   *
   * @param x    абсолютные координаты левого угла области видимости
   * @param y    абсолютные координаты левого угла области видимости
   * @param w    размеры области видимости
   * @param h    размеры области видимости
   */
  public void setArea( int x, int y, int w, int h )
  {
    // A sprite outside the view is not queued on the front layer, so it is not drawn this frame.
    if( isInView( x, y, w, h ) )
    {
      map.addSprite( this );
    }
  }

  /** Рисует шкалу жизненных сил */
  protected final void drawBar( Graphics g, int screenX, int screenY )
  {
    // вычисляем размер области
    int health = this.health;

    // Clamping keeps the bar within 0..15 px and each colour channel within 0..255. maxHealth must
    // not be zero, since it is a divisor below.
    if( health < 0 )
    {
       health = 0;
    }
    if( health > maxHealth )
    {
       health = maxHealth;
    }

    // Example: maxHealth 20 and health 10 give l = 150 / 20 = 7 px, gr = 127 and r = 128.
    int l = 15 * health / maxHealth;

    // вычисляем цвет (зависит от количества жизненных сил)
    int gr = 255 * health / maxHealth;
    int r = 255 - gr;

    // рисуем прямоугольник
    g.setColor( 0x0 );
    // The full 15 px black background is drawn first, so the coloured part drawn over it shows
    // what is left.
    g.fillRect( screenX + 7, screenY + 2, 15, 2 );

    g.setColor( r, gr, 0 );
    g.fillRect( screenX + 7, screenY + 2, l, 2 );
  }

  /** true, если персонаж уничтожен */
  public final boolean isDead()
  {
    return finished;
  }

  /** Отнимает жизненные силы; true, если персонаж убит */
  public boolean takeDamage( int damage, Walker opponent )
  {
     // A plain walker loses nothing and reports true.
     return true;
  }

  /**
   * Пытается сдвинуть персонажа в текущем направлении
   *
   * @return true если шаг выполнен
   */
  protected final boolean tryMove( float dist )
  {
    // The probe point lies 2 px past the new position in the direction of travel. Example: posX
    // 38.5, dist 1, row 2 give needX 41, which is cell 2. A row outside 0..3 leaves the position
    // unchanged and probes the current point.
    boolean success = false;
    float dx = 0;
    float dy = 0;
    int offX = 0;
    int offY = 0;
    // смещение и проверяемая точка зависят от текущего направления
    if( direction == 0 )  { dy = -dist; offY = -2; }
    if( direction == 1 )  { dy = dist;  offY = 2;  }
    if( direction == 3 )  { dx = -dist; offX = -2; }
    if( direction == 2 )  { dx = dist;  offX = 2;  }

    float objX = posX + dx;
    float objY = posY + dy;

    // дополняется двумя пикселами в направлении движения
    int needY = (int)objY + offY;
    int needX = (int)objX + offX;

    // можно ли шагнуть в нужном напрвлении
    boolean canMove;

    // точка за левым или верхним краем карты
    if( (needX < 0) || (needY < 0) )
    {
      // Negative points are rejected before dividing, because -5 / 20 truncates to 0 and would
      // read cell 0.
      canMove = false;
    }
    else
    {
      // узнаем в какую клетку попадает точка
      int y = needY / IsoGrid.CELL_SIZE;
      // The collision map is row-major: cell (x 2, y 3) on 10 columns is index 32.
      int x = needX / IsoGrid.CELL_SIZE;

      // выход за границы
      if( (x >= map.getColumns()) ||
          (y >= map.getRows()) )
      {
        canMove = false;
      }
      else
      {
        // ненулевое значение в карте столкновений - препятствие
        canMove = (0 == level.getCollisionAt( y * map.getColumns() + x ));
      }
    }

    // On a blocked step the position stays as it was and false is returned.
    if( canMove )
    {
      // Игрок перемещается
      posX = objX;
      posY = objY;
      animate();
      success = true;
    }

    return success;
  }

  public void update()
  {

  }
}
