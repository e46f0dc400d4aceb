/*
 * A projectile fired by a PlayerShip in the owner's current direction. While flying, each update
 * moves it 10 px. It stops at a map edge, at an occupied front-layer cell, or within 20 px of any
 * Walker other than its owner, and each such Walker takes 3 damage. On impact it switches to the
 * explosion animation, shakes the camera and credits kills to the owner. Once the explosion
 * reaches frame 4, isDead turns true and GameWorld removes it. It is drawn by adding itself to the
 * front grid when it is in view.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class Bullet extends AnimatedSprite2 implements Updatable
{
    private IsoGrid grid;
    private static Image[][] bulletFrames;
    private static Image[][] blowFrames;
    private GameWorld world;
    private PlayerShip owner;
    private boolean hit = false;
    private boolean finished = false;

    Bullet(int x, int y, PlayerShip owner, GameWorld world)
    {
        super(x, y);
        this.world = world;
        this.grid = world.getFrontLayer();
        this.setOffset(0, 4);
        this.setFrames(bulletFrames);
        this.owner = owner;
        // The direction is copied once, so later turns of the owner do not steer the bullet.
        this.direction = owner.direction;
    }

    static void loadSprites() throws IOException
    {
        Image[] all = AnimatedSprite2.loadStrip("/res/sprites/bullet1.png", 2, true);
        // Picks one frame per direction index (0 up, 1 down, 2 right, 3 left), so the frame set
        // can be indexed by direction.
        bulletFrames = new Image[][]{{all[3]}, {all[0]}, {all[1]}, {all[2]}};

        Image[] blowStrip = AnimatedSprite2.loadStrip("/res/sprites/blow.png", 4, false);
        // The same explosion strip is used for every direction.
        blowFrames = new Image[][]{blowStrip, blowStrip, blowStrip, blowStrip};
    }

    public final void update()
    {
        if (hit)
        {
            int frame = animate();
        
            // Finishes once the explosion reaches frame 4. updateEntities then removes it via
            // isDead.
            if (frame >= 4)
            {
                finished = true;
            }
        }
        else
        {
            // direction is the flight direction: 0 up, 1 down, 2 right, 3 left
            int speed = 10;
            int offX = (direction == 3 ? -1 : direction == 2 ? 1 : 0) * speed;
            int offY = (direction == 0 ? -1 : direction == 1 ? 1 : 0) * speed;
            int nextX = (int) posX + offX;
            int nextY = (int) posY + offY;
            
            // A negative position ends the flight. Integer division rounds toward zero, so the
            // cell test below could not catch it.
            if (nextX < 0 || nextY < 0)
            {
                hit = true;
            }
             
            int gridX = nextX / IsoGrid.CELL_SIZE;
            int gridY = nextY / IsoGrid.CELL_SIZE;

            if (gridX >= this.grid.getColumns() || gridY >= this.grid.getRows())
            {
                hit = true;
            }
            
            if (!hit)
            {
                // Row-major cell index. Example: with 40 columns, gridX 3 and gridY 2 give 2 * 40
                // + 3 = 83.
                int index = gridY * this.grid.getColumns() + gridX;

                // Any non-null front-layer cell blocks the bullet. The position is not advanced,
                // so the explosion appears short of the wall.
                if (this.grid.getCell(index) != null)
                {
                    hit = true;
                }
                
                if (!hit)
                {
                    posX += offX;
                    posY += offY;
                }
            }
    
            // The scan also runs on the step that hit a wall, so walkers near the impact are
            // damaged. It does not stop at the first hit: every walker in range takes 3 damage.
            int kills = 0;
            Vector entities = this.world.getEntities();

            for (int i = 0; i < entities.size(); ++i)
            {
                if (!(entities.elementAt(i) instanceof Walker)) continue;
        
                Walker e = (Walker) entities.elementAt(i);

                if (e == this.owner) continue;

                int dx = (int) this.posX - (int) e.posX;
                int dy = (int) this.posY - (int) e.posY;
                int hitRange = 20;

                // Compares squared distances and so needs no square root. Example: dx 12 and dy 16
                // give 144 + 256 = 400, which equals 20², so it counts as a hit.
                if (dx * dx + dy * dy <= hitRange * hitRange)
                {
                    boolean dead = e.takeDamage(3, this.owner);
            
                    if (dead)
                    {
                        ++kills;
                    }
            
                    this.hit = true;
                }
            }
    
            // hit stays true afterwards, so this setup runs once and later updates take the
            // explosion branch. A frame limit of Integer.MAX_VALUE stops the animation from
            // wrapping before frame 4 is reached.
            if (hit)
            {
                setFrames(blowFrames);
                setOffset(blowFrames[0][0].getWidth() / 2, 0);
                setFramePeriod(4);
                setFrameLimit(Integer.MAX_VALUE);
                this.world.startShake(5, 1);
            }
    
            owner.addKills(kills);
        }
    }

    public final void setArea(int cameraX, int cameraY, int cameraWidth, int cameraHeight)
    {
        if ( isInView(cameraX, cameraY, cameraWidth, cameraHeight) )
        {
            this.grid.addSprite(this);
        }
    }

    public final boolean isDead()
    {
        return finished;
    }
}
