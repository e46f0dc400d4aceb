package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * описание безумного монстра
 */
public class Creature
    extends Walker {
    
    protected Walker target;
    /**
     * Detour direction kept across chase calls while blocked. -1 means none has been chosen.
     */
    private int detourDirection = -1;
    
    /**
     * Ticks left to stand still after a hit. Subclasses count it down.
     */
    protected int recoilTimer;

    private final static Random random = new Random();

    protected Creature(int posX, int posY, GameWorld level) {
      super(posX, posY, level);
    }
    
    /**
     * One shared instance is placed into many grid cells.
     */
    protected static AnimatedSprite bloodSprite;

    /**
     * "каркасные" элементы анимации крови
     */
    public static void loadBloodSprite() throws IOException {
        Image bloodImg = Image.createImage("/res/sprites/blood.png");
        
        bloodSprite = new AnimatedSprite(bloodImg);
    }
    
    public final void draw(Graphics g, int x, int y) {
        super.draw(g, x, y);
        
        drawBar(g, x, y);
    }

    /**
     * установка цели, к которой идет монстр
     */
    public final void setTarget(Walker target) {
        this.target = target;
    }
    

    public void update() {
        
    }
    
    /**
     * бродит в поисках цели
     */
    protected final void wander() {
        int toDir;
        
        //иногда меняется направление
        if (random.nextInt(50) == 0) {
            direction = random.nextInt(4);

            return;
        }
        
        //обычное движение
        if (!tryMove(1.5f)) {
            toDir = random.nextInt(2);

            //поворот влево
            if (toDir == 0) {
                direction = rotateCcw(direction);
            }

            //поворот вправо
            if (toDir == 1) {
                direction = rotateCw(direction);
            }
        }
    }
    
    /**
     * поиск цели
     * @return -1 если цель убита
     * 0 если продолжаем бежать к цели
     * 1 если цель достигнута
     */
    protected final int chase(boolean straight) {
        //цель убита!
        if (target.health <= 0) {
            // A dead target is dropped and the caller gets -1.
            target = null;
            return -1;
        }
        
        int scale = 20;
         int vx = (int) posX - (int) target.posX;
         int vy = (int) posY - (int) target.posY;

         // The fine scale 6 applies only when both axes are more than 20 apart. Otherwise the same
         // 20-unit band counts as reached; for example, x 45 and 55 both give band 2.
         if (vx * vx > 400 && vy * vy > 400) {
             scale = 6;
         }

         // The larger axis gap decides the direction, and ties go horizontal. 0 is up, 1 down, 2
         // right, 3 left.
         int ox, oy;
        
        //поиск возможности захвата цели
        ox = (int) posX / scale - (int) target.posX / scale;
        oy = (int) posY / scale - (int) target.posY / scale;

        //цель достигнута 
        if (ox == 0 && oy == 0) {
            // Reached means the same band on both axes.
            return 1;
        }

        //определение направления (куда двигаться)
        if (ox * ox < oy * oy) {
            //движение по вертикальной оси
            if (oy < 0) {
                //вниз
                direction = 1;
            } else {
                //вверх
                direction = 0;
            }
        } else {
            //движение по горизонтальной оси
            if (ox < 0) {
                //вправо
                direction = 2;
            } else {
                //влево
                direction = 3;
            }
        }

        //зеркало - ходим в обратном направлении
        if (!straight) {
            // A non-straight chase flips the direction, which moves away from the target.
            switch (direction) {
                case 0: direction = 1; break;
                case 1: direction = 0; break;
                case 2: direction = 3; break;
                case 3: direction = 2; break;
            }
        }
         
        //преследуем жертву
        if (tryMove(1.5f)) {
            // Success clears the detour, so the next block picks a new side.
            detourDirection = -1;
        }
        //невозможно продолжить преследование
        else {
            if (detourDirection == -1) {
                //зигзаг (возможность обойти препятствие)
                int toDir = random.nextInt(2);

                //поворот влево
                if (toDir == 0) {
                    detourDirection = rotateCcw(direction);
                }

                //поворот вправо
                if (toDir == 1) {
                    detourDirection = rotateCw(direction);
                }
            }

            // While blocked, keep the chosen detour side until it is blocked too.
            direction = detourDirection;
            
            //во время зигзага тоже не проходит
            if (!tryMove(1.5f)) {
                detourDirection = -1;
            }
        }
        
        return 0;
    }
    
    /**
     * отнятие здоровья
     * @return true, если существо убито
     */
    public boolean takeDamage(int damage, Walker source) {
        // Damage is subtracted before any check, so health may go below zero.
        health -= damage;
        
        //запуск задержки после удара
        if ((damage << 1) > recoilTimer) {
            // Recoil becomes twice the damage (3 gives 6 ticks), but a longer recoil already
            // running is never shortened.
            recoilTimer = damage << 1;
        }

        //если нападающий еще не умер - выбираем его в цели преследования
        if (source.health > 0) {
          // A living attacker replaces the current target.
          target = source;
        }
        
        //убит
        if (health <= 0) {
            // Sets finished and returns true on every hit once health is at or below zero.
            finished = true;
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Same 20-unit column means facing up or down, otherwise left or right. Then 1 damage is
     * dealt.
     */
    protected final void strike() {
        //поворот к цели
            //цель в том же столбце сетки
            if ((int) posX / IsoGrid.CELL_SIZE
                    == (int) target.posX / IsoGrid.CELL_SIZE) {
                //вниз
                if (posY < target.posY) {
                    direction = 1;
                } else //вверх
                if (posY >= target.posY) {
                    direction = 0;
                }
            }
            //цель в другом столбце
            else {
                //вправо
                if (posX < target.posX) {
                    direction = 2;
                } //влево
                else if (posX >= target.posX) {
                    direction = 3;
                }
            }

            //уменьшение здоровья
            target.takeDamage(1, this);
            //нужно отобразить текущий тик
            animate();
    }
    
    /**
     * поиск ближайшей цели по отношению к данному объекту
     * @param me - объект, который не считается целью
     */
    protected final Walker findNearest(Walker me) {
        // Entries that are not Walkers are skipped and ties keep the earlier entry. Returns null
        // when no other Walker exists.
        Vector entities = level.getEntities();
        
        //ищем "жертву"
        int min = Integer.MAX_VALUE;
        Walker nearest = null;
        Walker candidate;
        int dist;
        
        for (int i = 0; i < entities.size(); i++) {
            //ищем цель угрозы для безумного монстра
            if (entities.elementAt(i) instanceof Walker) {
                candidate = (Walker) entities.elementAt(i);
                
                if (candidate == me) continue;
                
                dist = distanceSq(candidate, this);

                //расстояние от центра до цели
                if (dist < min) {
                    min = dist;
                    nearest = candidate;
                }
            }
        }
        
        return nearest;
    }
    
    /**
     * квадрат расстояния между двумя игровыми объектами
     */
    protected static int distanceSq(final Walker a, final Walker b) {
        final int dx = (int) a.posX - (int) b.posX;
        final int dy = (int) a.posY - (int) b.posY;
        
        // Fits an int while each axis gap stays under 46341.
        return dx * dx + dy * dy;
    }
    
    /**
     * заполняет следами все свободные ячейки уровня
     */
    public final void fillBlood() {
        IsoGrid layer = level.getBackLayer();
        
        byte[] data;
        
        // The collision map is indexed like the grid cells, and 0 marks a passable cell.
        data = level.getCollisionMap();

        for (int i = 0; i < data.length; i++) {
            //ячейка свободна - заливаем кровью
            if (layer.getCell(i) == null
                    //и нет препядствия
                    && data[i] == 0) {
                layer.setCell(i, bloodSprite);
            }
        }
    }
    
    /**
     * поворот направления влево
     */
    private static int rotateCcw(int dir) {
      // Up becomes left and left becomes down. Values outside 0..3 give -1.
      switch (dir) {
        case 0: return 3;
        case 1: return 2;
        case 2: return 0;
        case 3: return 1;
      }
      
      return -1;
    }
    
    /**
     * поворот направления вправо
     */
    private static int rotateCw(int dir) {
      // Up becomes right and right becomes down. Values outside 0..3 give -1.
      switch (dir) {
        case 0: return 2;
        case 1: return 3;
        case 2: return 1;
        case 3: return 0;
      }
      
      return -1;
    }
}
