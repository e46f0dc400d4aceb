package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the tile layers, collision and overlay maps, entities, camera shake and drift.
 */
public final class GameWorld
{
    /**
     * One generator shared by spawn picking and shake.
     */
    private static final Random random = new Random();
    
    TileMap tiles;
    private Vector entities = new Vector();
    byte[] collisionMap;
    byte[] overlayMap;
    int[] startPoint;
    
    /**
     * Target drift per direction (0 up, 1 down, 2 right, 3 left), each a fifth of the range passed
     * to setDriftRange.
     */
    private int[][] driftOffsets;
    private int driftX, driftY, driftDirection = -1;
    private int shakeTicks, shakeStrength;
    private int viewX, viewY, viewWidth, viewHeight;

    /**
     * Picks a random tile within -maxOffset..maxOffset-1 tiles of a pixel point. It returns pixel
     * coordinates, or null when that tile is blocked.
     */
    public final int[] findFreeSpot(int x, int y, int maxOffset)
    {
        int tx = x / IsoGrid.CELL_SIZE;
        int ty = y / IsoGrid.CELL_SIZE;
        // Yields -maxOffset..maxOffset-1. maxOffset must be at least 1, because nextInt(0) throws
        // IllegalArgumentException.
        int offsetX = random.nextInt(2 * maxOffset) - maxOffset;
        int offsetY = random.nextInt(2 * maxOffset) - maxOffset;
        int spawnX = tx + offsetX;
        int spawnY = ty + offsetY;
        
        // wrap around the map
        spawnX &= this.tiles.getWidth() - 1;
        // The mask wraps correctly only for power-of-two sizes. Example: width 64 and spawnX -3
        // give 61.
        spawnY &= this.tiles.getHeight() - 1;
        
        // The collision index uses the front layer's column count as its row width.
        if (this.collisionMap[spawnY * this.getFrontLayer().getColumns() + spawnX] != 0) return null;

        return new int[]
        {
            spawnX * IsoGrid.CELL_SIZE,
            spawnY * IsoGrid.CELL_SIZE
        };
    }

    public final void setDriftRange(int horizontal, int vertical)
    {
        // Integer division. Example: a vertical range of 100 gives offsets of 20 px up and down.
        driftOffsets = new int[][]
        {
            {0, -vertical / 5},
            {0,  vertical / 5},
            {horizontal / 5, 0},
            {-horizontal / 5, 0}
        };
    }

    public final void setDriftDirection(int direction)
    {
        // -1 turns drift off. Any other value must index driftOffsets, so setDriftRange has to
        // run first.
        driftDirection = direction;
    }

    public final void startShake(int ticks, int strength)
    {
        // A shake lasts this many renders, each moved by strength px in a random direction.
        this.shakeTicks = ticks;
        this.shakeStrength = strength;
    }
    
    public final void render(Graphics g)
    {
        int offX = viewX;
        int offY = viewY;

        if (shakeTicks > 0)
        {
            // Each render adds a fresh single offset to the view rather than a cumulative one, so
            // the view jitters around its position.
            int dir = random.nextInt(4);
            if (dir == 0)
                offY -= shakeStrength;
            if (dir == 1)
                offY += shakeStrength;
            if (dir == 3)
                offX -= shakeStrength;
            if (dir == 2)
                offX += shakeStrength;
    
            shakeTicks--;
        }
        
        // Drift moves 3 px per render toward its target, and both tests run in the same render.
        // Example: target 20 from 0 goes 3, 6, ..., 18, then +3 to 21 and -3 back to 18, so it
        // settles at 18. When drift is off (-1), the built-up drift is kept but not applied.
        if (driftDirection != -1)
        {
            if (driftX < driftOffsets[driftDirection][0])
            {
                driftX += 3;
            }
        
            if (driftX > driftOffsets[driftDirection][0])
            {
                driftX -= 3;
            }
        
            if (driftY < driftOffsets[driftDirection][1])
            {
                driftY += 3;
            }
        
            if (driftY > driftOffsets[driftDirection][1])
            {
                driftY -= 3;
            }
            
            offX += driftX;
            offY += driftY;
        }
        
        // setArea runs before the tiles are drawn, so entities can register with a layer in this
        // frame, as Bullet does.
        for (int i = 0; i < entities.size(); ++i)
        {
            Updatable u = (Updatable) entities.elementAt(i);
            u.setArea(offX, offY, viewWidth, viewHeight);
        }
        
        tiles.draw(g, offX, offY, viewWidth, viewHeight);
    }
    
    public final void setView(int x, int y, int width, int height)
    {
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
    }
    
    public final void updateEntities()
    {
        int i = 0;

        // The index advances only when the entity is kept, so a removal does not skip the next
        // one. Entities appended during an update are updated in the same pass.
        while (i < entities.size())
        {
            Updatable e = (Updatable) entities.elementAt(i);
            e.update();
    
            if (e.isDead())
            {
                entities.removeElementAt(i);
            }
            else
            {
                i++;
            }
        }
    }
    
    public final void addEntity(Updatable e)
    {
        entities.addElement(e);
    }
    
    public final void removeEntity(Updatable e)
    {
        this.entities.removeElement(e);
    }
    
    public final Vector getEntities()
    {
        return this.entities;
    }
    
    public final int[] getStartPoint()
    {
        return startPoint;
    }
    
    public final int getCollisionAt(int index)
    {
        return collisionMap[index];
    }
    
    public final int getOverlayAt(int index)
    {
        return overlayMap[index];
    }
    
    public final byte[] getCollisionMap()
    {
        return collisionMap;
    }
    
    public final byte[] getOverlayMap()
    {
        return overlayMap;
    }
    
    public final IsoGrid getFrontLayer()
    {
        // Layer 2 is the one bullets and spawn indexing test against; layer 1 is the back layer.
        return this.tiles.getLayer(2);
    }
    
    public final IsoGrid getBackLayer()
    {
        return this.tiles.getLayer(1);
    }
}
