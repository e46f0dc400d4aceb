package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * <b>Bat<b>
 *
 * летучие мыши
 * у мышей искустсвенный мозг
 *
 */
public final class BatMonster
        extends Creature {
    private static Image[][] batFrames;

    public BatMonster(int tx, int ty, GameWorld field) {
        super(tx, ty, field);

        setOffset(14, -5);
        setFrames(batFrames);

        maxHealth = 10;
        health = maxHealth;
    }
    
    /**
     * "каркасные" элементы анимации мыши
     */
    public static void loadSprites() throws IOException {
        // The frames are shared by all bats and must be loaded before the first bat is created,
        // since setFrames reads them.
        batFrames = Creature.loadFrames("/res/sprites/bat.png");
    }

    public final void update() {
        //задержка между перемещениями
        if (recoilTimer > 0) {
            --recoilTimer;
            
            return;
        }

        //мозги мыши
        //нет цели
        if (target == null) {
            wander();
            
            //поиск ближайшей цели
            Walker t = findNearest(this);

            //угроза!
            if (t != null) {
                //цель достаточно близко
                int dist = distanceSq(t, this);

                // A squared distance under 1000 means roughly 31 units.
                if (dist < 1000) {
                    target = t;
                }
            }
        }
        //цель есть - нужно преследовать
        else {
            // Only the player is chased directly. Any other target makes the bat move away from
            // it.
            int o = chase((target instanceof PlayerShip));

            //преследовать больше некуда!
            if (o == 1) {
                //нужно атаковать цель
                setFramePeriod(3);
                strike();
            } else {
                //обычное преследование
                setFramePeriod(7);
            }
        }
    }

    public final boolean takeDamage(int damage, Walker enemy) {
        boolean b;
        // When the hit kills the bat, an empty back-layer cell under it gets the shared blood
        // sprite.
        if (b = super.takeDamage(damage, enemy)) {
            IsoGrid layer = level.getBackLayer();

            int index = cellIndex(layer);
            
            if (layer.getCell(index) == null) {
                //установка ячейки - со спрайтом после смерти
                layer.setCell(index, bloodSprite);
            }
        }
        
        return b;
    }
}
