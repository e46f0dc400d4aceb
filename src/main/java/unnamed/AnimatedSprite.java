/*
 * Holds a sequence of frames. It draws the current frame at a packed x/y position relative to a
 * camera rectangle and moves to the next frame on every fifth update. draw returns a code that
 * tells whether the frame was drawn or on which side of the view it lies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite
{
    private short frameIndex = 0;
    private short ticks = 0;
    private Image[] frames;
    
    public AnimatedSprite(Image[] frames)
    {
        this.frames = frames;
    }
    
    public AnimatedSprite(Image frame)
    {
        this.frames = new Image[]{frame};
    }

    // xy holds x in the upper 16 bits and y in the lower 16 bits
    final int draw(Graphics g, int xy, int screenX, int screenY, int screenWidth, int screenHeight)
    {
        // The arithmetic shift sign-extends x, and the cast to short sign-extends y. Example: xy =
        // 0x0005FFFE gives x = 5 and y = -2.
        int x = (xy >> 16);
        int y = (short) xy;
        
        Image current = frames[frameIndex];
        int drawX = x - screenX;
        int drawY = y - screenY;
    
        // The frame is anchored bottom-left, so drawY is its bottom edge. Return codes: +1 right
        // of view, +2 below, -1 left, -2 above, 0 drawn. The tests run in this order, so a frame
        // outside two sides reports the first match.
        if (drawX > screenWidth)
        {
            return +1;
        }
        if (drawY - current.getHeight() > screenHeight)
        {
            return +2;
        }
        if (drawX + current.getWidth() < 0)
        {
            return -1;
        }
        if (drawY < 0)
        {
            return -2;
        }
        
        g.drawImage(current, drawX, drawY, Graphics.BOTTOM | Graphics.LEFT);
        
        return 0;
    }
    
    public final void update()
    {
        ticks++;
    
        if (ticks % 5 == 0)
        {
            frameIndex++;
        }
    
        // Keeps frameIndex a valid index. A single-frame sprite always stays at frame 0.
        frameIndex %= frames.length;
    }
}
