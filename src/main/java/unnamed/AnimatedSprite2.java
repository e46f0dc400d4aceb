package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * спрайт с поддержкой анимации
 */
public class AnimatedSprite2 {
    /**
     * Selects the frame row used for drawing, so it must index into the array given to setFrames.
     */
    public int direction;

    private Counter animator;
    private int offsetX;
    private int offsetY;
    
    private Image[][] frames;
    
    //позиция на карте
    public float posX;
    public float posY;

    public AnimatedSprite2(int x, int y) {
        this.posX = x;
        this.posY = y;
        animator = new Counter(0);
    }

    /**
     * установить положение отрисовки спрайта относительно точки соприкосновения
     * с полем
     */
    protected final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * установить кадры для анимации
     */
    protected final void setFrames(Image[][] frames) {
        this.frames = frames;
        
        // The frame limit comes from the first row. Other rows may be shorter, which draw and
        // isInView check.
        animator.reset(frames[0].length);
    }
    
    /**
     * задержка между анимациями (в тиках)
     */
    protected final void setFramePeriod(int period) {
        animator.setPeriod(period);
    }
    
    /**
     * предел номера кадра (Integer.MAX_VALUE - кадры идут без зацикливания)
     */
    protected final void setFrameLimit(int limit) {
        animator.setLimit(limit);
    }
    
    /**
     * следующий такт анимации
     */
    public final int animate() {
        return animator.tick();
    }
    
    /**
     * переход к следующему кадру
     */
    public final int nextFrame() {
        return animator.advance();
    }

    /**
     * отобразить спрайт с учетом системы координат
     */
    final void drawRelative(Graphics g, int x, int y) {
        // Iso projection: screen x = posX - posY and y = (posX + posY) / 2. Example: 60, 20 gives
        // 40, 40 before camera and offset.
        draw(g, 
          ((int) posX - (int) posY) - x - offsetX,
          (((int) posY + (int) posX) >> 1) - y - offsetY
        );
    }
    
    public void draw(Graphics g, int x, int y) {
      int p = animator.getFrame();
      // A frame index past this row's length draws nothing.
      if (p < frames[direction].length) {
        g.drawImage(frames[direction][p], x, y, Graphics.BOTTOM | Graphics.LEFT);
      }
    }

    /**
     * метод, показывающий - находится ли спрайт в области экрана (изометрическая
     * проекция)
     * @param cx - смещение экрана по x
     * @param cy - смещение экрана по y
     */
    public final boolean isInView(int cx, int cy, int w, int h) {
        int p = animator.getFrame();
        if (p >= frames[direction].length) {
            return false;
        }
        
        Image img = frames[direction][p];
        
        //вычисление положения на экране
        int tx = ((int) posX - (int) posY) - cx - offsetX;
        int ty = ((int) posY + (int) posX) / 2 - cy - offsetY;
        
        // The image anchor is bottom-left, so ty is the bottom edge and the top is ty minus the
        // height.
        return tx + img.getWidth() >= 0
            && ty >= 0
            && tx <= w
            && ty - img.getHeight() <= h;
    }
    
    /**
     * вычисляет положение спайта в сетке
     */
    public final int cellIndex(IsoGrid world) {
      // Uses map coordinates, not screen ones. The index matches IsoGrid's row-major layout.
      int i = (int) posX / IsoGrid.CELL_SIZE;
      int j = (int) posY / IsoGrid.CELL_SIZE;

      return j * world.getColumns() + i;
    }
    
    /**
     * разрезание горизонтальной ленты на кадры
     * (при mirror - с добавлением зеркальных копий)
     */
    public final static Image[] loadStrip(String file, int cnt, final boolean mirror) throws IOException {
      Image image = Image.createImage(file);
      
      Image[] frames;
      if (mirror) {
        frames = new Image[cnt << 1];
      }
      else {
        frames = new Image[cnt];
      }
      
      // Leftover pixels are dropped. Example: 98 px with 4 frames gives 24-px frames.
      final int width = image.getWidth() / cnt;
      final int height = image.getHeight();
      
      for (int k = 0; k < cnt; k++) {
        frames[k] = Image.createImage(image, width * k, 0,
          width, height, 0);
          
          if (mirror) {
            // Mirror copies follow the plain frames, so the mirror of frame k is at k + cnt.
            frames[k + cnt] = Image.createImage(image, width * k, 0, 
              width, height, Sprite.TRANS_MIRROR);
          }
      }
      
      return frames;
    }
}
