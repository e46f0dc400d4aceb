package unnamed;

import static org.junit.Assert.assertTrue;

import atlantis.Main;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM under MicroEmulator's Headless host, with the MIDlet's classes
 * on the system class loader, and drives it the way the phone's keys do: through the host's event
 * thread, waiting with a deadline so that a hang fails the test instead of stalling the build.
 */
final class Host
{
    static final long DEADLINE = 40000;
    static Main app;

    static synchronized Main start() throws Exception
    {
        if (app == null)
        {
            Headless.main(new String[]{"--appclassloader", "system", "atlantis.Main"});
            app = (Main) MIDletBridge.getCurrentMIDlet();
            await(MainMenuCanvas.class);
        }
        return app;
    }

    static Displayable current()
    {
        return Display.getDisplay(app).getCurrent();
    }

    /** Waits until a screen of this type is current and its showNotify has run. */
    static <T> T await(Class<T> type) throws Exception
    {
        long end = System.currentTimeMillis() + DEADLINE;
        while (System.currentTimeMillis() < end)
        {
            Displayable d = current();
            if (type.isInstance(d) && d.isShown())
            {
                idle();
                return type.cast(d);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in time; current: " + current());
    }

    /** Waits until the event thread has handled everything posted before this call. */
    static void idle() throws Exception
    {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(app).callSerially(done::countDown);
        assertTrue("the event thread is stuck", done.await(DEADLINE, TimeUnit.MILLISECONDS));
    }

    static DisplayAccess keys()
    {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    /** A key pressed and released, as a tap on the phone's keypad. */
    static void press(int... codes) throws Exception
    {
        for (int code : codes)
        {
            keys().keyPressed(code);
            keys().keyReleased(code);
            idle();
        }
    }

    /** A key held down for some frames of the game loop. */
    static void hold(int code, long ms) throws Exception
    {
        keys().keyPressed(code);
        idle();
        Thread.sleep(ms);
        keys().keyReleased(code);
        idle();
    }

    static void until(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + DEADLINE;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            Thread.sleep(20);
        }
    }

    /** Waits until the screen buffer a game canvas shows holds each of these colours. */
    static void shows(GameCanvas game, int... colours) throws Exception
    {
        Image screen = (Image) field(game, "offscreenBuffer");
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        until("the game is drawn on the shown buffer", () -> {
            screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
            for (int colour : colours)
            {
                if (Arrays.stream(rgb).noneMatch(c -> (c & 0xFFFFFF) == colour)) return false;
            }
            return true;
        });
    }

    /** A level from rows of a map: '#' a wall, 'c' a pickup that counts, 'h' one that refills health. */
    static GameWorld level(String... rows)
    {
        StringBuffer ground = new StringBuffer(), back = new StringBuffer(), front = new StringBuffer();
        for (String row : rows)
        {
            for (char c : row.toCharArray())
            {
                ground.append("1,");
                back.append(c == 'c' ? "3," : c == 'h' ? "4," : "0,");
                front.append(c == '#' ? "2," : "0,");
            }
        }
        return MapData.parseLevel("<width>" + rows[0].length() + "</width><height>" + rows.length + "</height>"
            + "<tile1>/res/sprites/floor.png,1,0,0,</tile1><tile2>/res/sprites/wall.png,1,1,0,</tile2>"
            + "<tile3>/res/sprites/coin.png,2,0,1,</tile3><tile4>/res/sprites/heart.png,1,0,2,</tile4>"
            + "<layer0>" + ground + "</layer0><layer1>" + back + "</layer1><layer2>" + front + "</layer2>"
            + "<start>0,0,</start>");
    }

    /** The entities of a level that are of this type. */
    static Vector of(GameWorld level, Class<?> type)
    {
        Vector all = level.getEntities(), found = new Vector();
        for (int i = 0; i < all.size(); i++) if (type.isInstance(all.elementAt(i))) found.addElement(all.elementAt(i));
        return found;
    }

    static Object field(Object owner, String name) throws Exception
    {
        Class<?> c = owner.getClass();
        while (true)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }
}
