/*
 * Covers the start and the four-item main menu: moving with wrap-around, the sound toggle, and
 * exit. Exit is named to sort last because it ends the MIDlet the tests share.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import atlantis.Main;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start and the main menu's jobs; exit runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
    static Main app;
    static MenuList menu;

    @BeforeClass
    public static void start() throws Exception
    {
        app = Host.start();
        menu = (MenuList) Host.field(Host.await(MainMenuCanvas.class), "menu");
    }

    @Test
    public void aStartShowsTheMainMenuWithEverySpriteLoaded()
    {
        assertTrue(Host.current() instanceof MainMenuCanvas);
        // The last sprite the static block loads.
        assertNotNull(Creature.bloodSprite);
    }

    @Test
    public void upAndDownMoveTheSelectionWithWrapAround() throws Exception
    {
        // -1 from the first item wraps to the fourth and 56 wraps back. -2 goes down and 50 goes
        // up.
        assertEquals(0, menu.getSelected());
        Host.press(-1);
        assertEquals(3, menu.getSelected());
        Host.press(56);
        assertEquals(0, menu.getSelected());
        Host.press(-2, 50);
        assertEquals(0, menu.getSelected());
    }

    @Test
    public void soundItemTogglesItsLabelAndTheSetting() throws Exception
    {
        // Two steps down reach the third item. Both 53 and -5 toggle the setting and its label.
        // The closing two ups put the selection back on the first item.
        Host.press(56, 56);
        ScrollingText item = (ScrollingText) ((java.util.Vector) Host.field(menu, "items")).elementAt(2);
        assertTrue(app.getSound());
        Host.press(53);
        assertFalse(app.getSound());
        assertEquals("Звук выкл", Host.field(item, "text"));
        Host.press(-5);
        assertTrue(app.getSound());
        assertEquals("Звук вкл", Host.field(item, "text"));
        Host.press(50, 50);
    }

    @Test
    public void zExitEndsTheMidlet() throws Exception
    {
        // One up from the first item reaches exit. The key is only pressed, and the MIDlet is
        // polled until it is no longer current.
        Host.press(50);
        assertEquals(3, menu.getSelected());
        Host.keys().keyPressed(53);
        long end = System.currentTimeMillis() + Host.DEADLINE;
        while (MIDletBridge.getCurrentMIDlet() == app && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
