/*
 * Tests the tag, list, tile-set and level parsers on small inline texts. It then checks that every
 * shipped map is 32 columns wide, starts on a cell without collision, and has both pickup kinds in
 * its overlay.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atlantis.Main;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text parsers the maps rest on. */
public class MapParsingTest
{
    static Main app;

    @BeforeClass
    public static void start() throws Exception
    {
        app = Host.start();
    }

    @Test
    public void tagsAndLists()
    {
        String text = "<tile1>a,1,</tile1><tile10>b</tile10><width>32</width>";
        // The tag name must match exactly, so tile1 does not pick up tile10. A missing tag gives
        // null and a missing number gives 0.
        assertEquals("a,1,", TileSet.extractTag(text, "tile1"));
        assertEquals("b", TileSet.extractTag(text, "tile10"));
        assertNull(TileSet.extractTag(text, "tile2"));
        assertEquals(32, TileSet.extractShort(text, "width"));
        assertEquals(0, TileSet.extractShort(text, "height"));
        // Empty fields are skipped and signs kept. The int list holds 300, which is past a byte's
        // range.
        assertArrayEquals(new byte[]{1, 2, -3}, TileSet.parseByteList(",1,,2,-3,", ','));
        assertArrayEquals(new int[]{300, 7}, TileSet.parseIntList("300,7,", ','));
    }

    @Test
    public void tileSetReadsSpriteCountKindAndFlags()
    {
        TileSet set = new TileSet("<tile1>/res/sprites/coin.png,2,0,1,</tile1>"
            + "<tile2>/res/sprites/wall.png,1,1,0,</tile2><tile4>/res/sprites/floor.png,1,0,0,</tile4>");
        // With tile3 absent, tile4 is not read, so only two tiles result. Each entry is path,
        // sprite count, kind, then flag.
        assertEquals(2, set.getTiles().length);
        assertArrayEquals(new byte[]{0, 1}, set.getKinds());
        assertArrayEquals(new byte[]{1, 0}, set.getFlags());
    }

    @Test
    public void levelLayersMapsAndStart()
    {
        // Spaces and line breaks go; layer 2 walls block, a cell with no ground blocks, a pickup
        // on layer 1 keeps its cell free and marks the overlay.
        GameWorld level = MapData.parseLevel("<width>2</width> <height>2</height>\n"
            + "<tile1>/res/sprites/floor.png,1,0,0,</tile1><tile2>/res/sprites/wall.png,1,1,0,</tile2>\r\n"
            + "<tile3>/res/sprites/heart.png,1,0,2,</tile3>\n"
            + "<layer0>1,1,\n1,0,</layer0><layer1>0,3,\n0,3,</layer1><layer2>0,0,\n2,0,</layer2>\n"
            + "<start>1, 0,</start>");
        assertNotNull(level.tiles.getLayer(2));
        // Cell 2 is blocked by its wall and cell 3 by its missing ground. The hearts on cells 1
        // and 3 give flag 2.
        assertArrayEquals(new byte[]{0, 0, 1, 1}, level.getCollisionMap());
        assertArrayEquals(new byte[]{0, 2, 0, 2}, level.getOverlayMap());
        // Start cell (1, 0) becomes the pixel centre (1 * 20 + 10, 0 * 20 + 10).
        assertArrayEquals(new int[]{30, 10}, level.getStartPoint());
        assertSame(level.getBackLayer().getCell(1), level.getBackLayer().getCell(3));
        assertNotNull(level.getFrontLayer().getCell(2));
        assertNull(level.getFrontLayer().getCell(0));
    }

    @Test
    public void everyShippedMapHasAFreeStartAndBothPickups()
    {
        for (int m = 0; m < app.getMaps().length; m++)
        {
            GameWorld level = MapData.parseLevel(app.getLevel(m));
            assertEquals(32, level.getFrontLayer().getColumns());
            int[] start = level.getStartPoint();
            // Turns the pixel start back into a cell: row times 32 plus column, each being the
            // pixel value divided by 20.
            assertEquals(0, level.getCollisionAt(start[1] / 20 * 32 + start[0] / 20));
            String overlay = java.util.Arrays.toString(level.getOverlayMap());
            // Overlay flag 1 is the counting pickup and 2 the health one.
            assertTrue(overlay.contains("1") && overlay.contains("2"));
        }
    }
}
