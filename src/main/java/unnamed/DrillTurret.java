/*
 * A short-range weapon effect tied to one PlayerShip. update is meant to be called on each frame
 * the weapon is used. It marks firing, and on every third call it damages the nearest Walker other
 * than the owner within 20 px of a point 10 px ahead. draw renders the direction's frame with
 * fixed offsets and advances the animation only if update ran since the last draw, then clears the
 * flag. So update must come before draw in a frame for the drill to animate.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrillTurret extends Effect
{
    private Counter counter;
    private GameWorld world;
    private PlayerShip owner;
    private int shotTicks;
    private boolean firing = false;

    public DrillTurret(GameWorld world, PlayerShip owner)
    {
        this.world = world;
        this.owner = owner;
        // sprites is static and must be loaded before construction; Main's static block does this.
        this.counter = new Counter(sprites[0].length);
        // With period 2 the frame advances every second firing draw and wraps after 3 frames.
        this.counter.setPeriod(2);
    }
    
    private static Image[][] sprites;

    // directions: 0 up, 1 down, 2 right, 3 left
    public final void draw(Graphics g, int dir, int x, int y)
    {
        int frame = counter.getFrame();
    
        int offsetX = 0, offsetY = 0;
        if (dir == 1) {offsetX = -28; offsetY = 6;}
        if (dir == 0) {offsetX = -3; offsetY = -10;}
        if (dir == 2) {offsetX = 0; offsetY = 5;}
        if (dir == 3) {offsetX = -27; offsetY = -8;}
    
        Image sprite = sprites[dir][frame];
        g.drawImage(sprite, x + offsetX, y + offsetY, Graphics.BOTTOM | Graphics.LEFT);
        
        if (firing)
        {
            counter.tick();
        }
        
        firing = false;
    }
    
    public final void update(int dir, int originX, int originY)
    {
        firing = true;
        ++shotTicks;
        
        // Example: shotTicks 1 and 2 return early and 3 attacks, so damage lands on every third
        // call.
        if (shotTicks % 3 != 0) return;
    
        final int length = 10;
        // Probe point 10 px ahead. Example: dir 3 (left) gives x = originX - 10 and y = originY.
        int x = originX + ((dir == 3 ? -1 : dir == 2 ? 1 : 0) * length);
        int y = originY + ((dir == 0 ? -1 : dir == 1 ? 1 : 0) * length);
    
        final int range = 20;
        Vector entities = world.getEntities();
        Walker closest = null;
        int bestDist = Integer.MAX_VALUE;
        
        for (int i = 0; i < entities.size(); ++i)
        {
            if (!(entities.elementAt(i) instanceof Walker)) continue;
            
            Walker walker = (Walker) entities.elementAt(i);
            
            if (walker == owner) continue;
            
            int wx = (int) walker.posX;
            int wy = (int) walker.posY;
            
            int dx = wx - x;
            int dy = wy - y;
            int dist = dx * dx + dy * dy;

            // Keeps only walkers with squared distance up to 400, i.e. 20 px.
            if (dist > range * range) continue;
            
            // The strict comparison keeps the first-found walker when two are equally close.
            if (dist < bestDist)
            {
                closest = walker;
                bestDist = dist;
            }
        }
        
        if (closest != null)
        {
            // A true result from takeDamage counts one kill for the owner.
            boolean killed = closest.takeDamage(5, owner);
            
            if (killed)
            {
                owner.addKills(1);
            }
        }
    }
    
    public static void loadSprites() throws IOException
    {
        // Regroups 12 frames into 3 per direction, indexed 0 up, 1 down, 2 right, 3 left.
        Image[] all = AnimatedSprite2.loadStrip("/res/sprites/drill.png", 6, true);
        sprites = new Image[][]{
            {all[3], all[4], all[5]},
            {all[0], all[1], all[2]},
            {all[6], all[7], all[8]},
            {all[9], all[10], all[11]}
        };
    }
}
