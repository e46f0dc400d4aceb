/*
 * Tests for the game's world rules: walls and map edges stop movement, bullets and the drill hit
 * walkers, pickups work, dead entities are removed, free spots are found, the grid draws sprites
 * in order and frames advance. Host.start runs once for the whole class. Most tests build a fresh
 * world from level() and then drive updates by hand, so tests share no entities. Map cells are 20
 * px, and cell indexes run row by row, so row 3, column 1 is index 25.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of moving, the weapons, pickups, the world's entities, drawing order and animation. */
public class WorldRulesTest
{
    /**
     * Runs once, before the first test.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        Host.start();
    }

    /**
     * An 8x8 map with one wall at row 1, column 2 (x 40 to 60) and a 'c' and an 'h' cell at row 3,
     * columns 1 and 2 (indexes 25 and 26).
     */
    static GameWorld level()
    {
        return Host.level(
            "........",
            "..#.....",
            "........",
            ".ch.....",
            "........",
            "........",
            "........",
            "........");
    }

    /**
     * Repeats 2 px moves until one fails, with a cap of 200 so a broken rule can't loop forever,
     * then checks that the ship stays blocked. Directions 0 and 1 are vertical, so they return the
     * y position; 2 and 3 are horizontal and return x.
     */
    static float walk(Walker w, int direction)
    {
        w.direction = direction;
        for (int i = 0; i < 200 && w.tryMove(2f); i++);
        assertFalse(w.tryMove(2f));
        return direction < 2 ? w.posY : w.posX;
    }

    @Test
    public void walkersStopBeforeWallsAndMapEdges()
    {
        GameWorld level = level();
        // The probe runs 2 px ahead: a wall at x 40 stops the ship at 36.
        assertEquals(36, walk(new PlayerShip(30, 30, level), 2), 0);
        // Row 7 has no wall, so moving right stops at 156, 4 px short of the map's right edge at
        // 160.
        assertEquals(156, walk(new PlayerShip(130, 150, level), 2), 0);
        assertEquals(2, walk(new PlayerShip(10, 90, level), 3), 0);
        assertEquals(2, walk(new PlayerShip(90, 10, level), 0), 0);
        assertEquals(156, walk(new PlayerShip(90, 130, level), 1), 0);
    }

    @Test
    public void bulletStopsInFrontOfAWallThenExplodes()
    {
        GameWorld level = level();
        PlayerShip owner = new PlayerShip(10, 30, level);
        level.addEntity(owner);
        Bullet bullet = new Bullet(10, 30, owner, level);
        // Three updates bring the bullet to x 30, where it rests in front of the wall at x 40.
        for (int i = 0; i < 3; i++) bullet.update();
        assertEquals(30, bullet.posX, 0);
        // The cap of 30 updates keeps the test finite if the bullet never explodes.
        for (int i = 0; i < 30 && !bullet.isDead(); i++) bullet.update();
        assertTrue(bullet.isDead());
    }

    @Test
    public void bulletHitsEveryWalkerInRangeButItsOwnerAndScoresKills()
    {
        GameWorld level = level();
        PlayerShip owner = new PlayerShip(40, 110, level);
        BatMonster weak = new BatMonster(40, 110, level), near = new BatMonster(45, 120, level),
            far = new BatMonster(100, 110, level);
        weak.health = 3;
        level.addEntity(owner);
        level.addEntity(weak);
        level.addEntity(near);
        level.addEntity(far);
        // One update is enough. Each hit costs 3 health, so weak drops from 3 to dead and near
        // from 10 to 7. far, 70 px away, keeps its health, and the owner is not hit although it
        // shares weak's spot.
        new Bullet(30, 110, owner, level).update();
        assertTrue(weak.isDead());
        assertEquals(7, near.health);
        assertEquals(10, far.health);
        assertEquals(100, owner.health);
        assertEquals(1, owner.getKills());
    }

    @Test
    public void drillHitsOnlyTheNearestWalkerAheadEveryThirdUpdate()
    {
        GameWorld level = level();
        PlayerShip owner = new PlayerShip(50, 50, level);
        BatMonster near = new BatMonster(62, 50, level), far = new BatMonster(70, 50, level);
        level.addEntity(owner);
        level.addEntity(near);
        level.addEntity(far);
        DrillTurret drill = new DrillTurret(level, owner);
        // The first two updates do no damage; the third removes 5 from near only, leaving far at
        // 10.
        drill.update(2, 50, 50);
        drill.update(2, 50, 50);
        assertEquals(10, near.health);
        drill.update(2, 50, 50);
        assertEquals(5, near.health);
        assertEquals(10, far.health);
        // Three more updates land a second hit of 5, killing near (5 to 0) and counting the kill
        // for the owner.
        for (int i = 0; i < 3; i++) drill.update(2, 50, 50);
        assertTrue(near.isDead());
        assertEquals(1, owner.getKills());
    }

    @Test
    public void pickupsCountOrRefillOnlyAHurtShip()
    {
        GameWorld level = level();
        PlayerShip ship = new PlayerShip(10, 70, level);
        while (ship.posX < 20) ship.setAction(2);
        // Reaching column 1 collects the 'c' cell: the score goes to 1, and both the overlay and
        // the back-layer cell are cleared.
        assertEquals(1, ship.getScore());
        assertEquals(0, level.getOverlayAt(25));
        assertNull(level.getBackLayer().getCell(25));

        while (ship.posX < 40) ship.setAction(2);
        // With full health, the 'h' cell at index 26 is left in place (overlay 2).
        assertEquals(2, level.getOverlayAt(26));
        ship.health = 50;
        // At 50 health the same step refills the ship to 100, clears the cell and leaves the score
        // alone.
        ship.setAction(2);
        assertEquals(100, ship.health);
        assertEquals(0, level.getOverlayAt(26));
        assertNull(level.getBackLayer().getCell(26));
        assertEquals(1, ship.getScore());
    }

    @Test
    public void updateEntitiesRemovesEveryDeadOneInARow()
    {
        GameWorld level = level();
        PlayerShip a = new PlayerShip(10, 10, level), b = new PlayerShip(10, 10, level), c = new PlayerShip(10, 10, level);
        a.finished = true;
        b.finished = true;
        level.addEntity(a);
        level.addEntity(b);
        level.addEntity(c);
        // a and b sit next to each other in the list, and both must go in one pass.
        level.updateEntities();
        assertEquals(1, level.getEntities().size());
        assertEquals(c, level.getEntities().elementAt(0));
    }

    @Test
    public void freeSpotsWrapAroundTheMapAndSkipBlockedCells()
    {
        String wall = "########";
        GameWorld level = Host.level(wall, wall, wall, wall, wall, wall, "#####.##", wall);
        int found = 0;
        // findFreeSpot can return null on some calls, so the test repeats it and needs just one
        // hit. The only open cell is row 6, column 5, which is pixel (100, 120).
        for (int i = 0; i < 2000; i++)
        {
            int[] spot = level.findFreeSpot(0, 0, 10);
            if (spot != null)
            {
                assertArrayEquals(new int[]{100, 120}, spot);
                found++;
            }
        }
        assertTrue(found > 0);
        assertNull(Host.level(wall, wall, wall, wall, wall, wall, wall, wall).findFreeSpot(80, 80, 10));
    }

    @Test
    public void gridDrawsMovingSpritesFromTheBackRowsForward()
    {
        final Vector drawn = new Vector();
        IsoGrid grid = new IsoGrid(4, 4);
        int[][] at = {{45, 25}, {5, 25}, {30, 5}};
        AnimatedSprite2[] sprites = new AnimatedSprite2[3];
        for (int i = 0; i < 3; i++)
        {
            // The subclass records each draw call instead of drawing.
            sprites[i] = new AnimatedSprite2(at[i][0], at[i][1])
            {
                public void draw(Graphics g, int x, int y)
                {
                    drawn.addElement(this);
                }
            };
            grid.addSprite(sprites[i]);
        }
        Graphics g = Image.createImage(100, 100).getGraphics();
        grid.paint(g, 0, 0, 100, 100);
        // The sprite at y 5 comes first; of the two at y 25, the one at x 5 comes before the one
        // at x 45.
        assertArrayEquals(new Object[]{sprites[2], sprites[1], sprites[0]}, drawn.toArray());
        grid.paint(g, 0, 0, 100, 100);
        // A second paint makes no draw calls.
        assertEquals(3, drawn.size());
    }

    @Test
    public void counterAdvancesEveryPeriodAndWraps()
    {
        Counter counter = new Counter(3);
        counter.setPeriod(2);
        int[] frames = new int[6];
        for (int i = 0; i < 6; i++) frames[i] = counter.tick();
        // With a period of 2, the frame changes on every second tick and wraps from 2 back to 0.
        assertArrayEquals(new int[]{0, 1, 1, 2, 2, 0}, frames);
        counter.tick();
        // reset starts over at frame 0 and also restarts the period, so the ticks again give 0 and
        // then 1.
        counter.reset(3);
        assertEquals(0, counter.getFrame());
        assertEquals(0, counter.tick());
        assertEquals(1, counter.tick());
        counter.reset(2);
        counter.advance();
        // The second advance wraps to 0, so reset's argument sets the frame count to 2.
        assertEquals(0, counter.advance());
    }
}
