package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * эффекты, привязанные к уровню
 */
public class Effect {

    /**
     * обновление кадра
     */
    public void update(int a, int posX, int posY) {
    }

    /**
     * отобразить эффект
     */
    public void draw(Graphics g, int x, int y, int a) {
    }
}
