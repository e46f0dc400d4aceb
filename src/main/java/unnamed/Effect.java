package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * эффекты, привязанные к уровню
 */
public class Effect {

    /**
     * обновление кадра
     */
    public void update(int dir, int x, int y) {
    }

    /**
     * отобразить эффект
     */
    public void draw(Graphics g, int dir, int x, int y) {
    }
}
