/*
 * Runs two-player games over two emulated Bluetooth radios in one JVM. Setup makes each new thread
 * inherit its starting thread's radio, so the game starts on the host radio, and canvases built
 * after the test thread switches to the other radio scan and join on that one. Tests run in name
 * order and share state: the main menu selection one test leaves for the next, and the host and
 * client loops the fourth test stores and the fifth plays. scan runs a step on the scanner's own
 * thread when it prints a chosen line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atlantis.Main;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The two-player jobs on BlueCove's emulator: two radios in this JVM, the host's held by the game's
 * event thread, the joining phone's by the test thread; each thread the game starts keeps the radio
 * of the thread that started it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest
{
    static Main app;
    static Object hostRadio, clientRadio;
    static ServerLoop host;
    static ClientLoop client;

    @BeforeClass
    public static void start() throws Exception
    {
        // The in-process server links the emulated stacks so the two radios can find each other.
        EmulatorTestsHelper.startInProcessServer();
        final Object[] radios = new Object[2];
        for (int i = 0; i < 2; i++)
        {
            final int n = i;
            // Each stack is made on its own thread, which records its ID. join waits so the array
            // is filled before it is read. The checked exception is rethrown unchecked because the
            // body is a Runnable.
            EmulatorTestsHelper.runNewEmulatorStack(() -> {
                try
                {
                    radios[n] = BlueCoveImpl.getThreadBluetoothStackID();
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }).join();
        }
        hostRadio = radios[0];
        clientRadio = radios[1];
        // Replaces the per-thread stack holder with an InheritableThreadLocal, so every thread
        // started from here on begins with its starter's stack ID.
        Field stacks = BlueCoveImpl.class.getDeclaredField("threadStack");
        stacks.setAccessible(true);
        Object wrapper = stacks.get(null);
        Field local = wrapper.getClass().getDeclaredField("threadLocal");
        local.setAccessible(true);
        local.set(wrapper, new InheritableThreadLocal());
        // Set before the game starts so the threads it starts inherit the host's radio.
        BlueCoveImpl.setThreadBluetoothStackID(hostRadio);
        app = Host.start();
    }

    /** A game canvas the program has made, found through the host's register of them. */
    static <T> T made(Class<T> type) throws Exception
    {
        Field f = MIDletBridge.class.getDeclaredField("gameCanvasAccesses");
        f.setAccessible(true);
        // Iterates over a snapshot of the registered canvases and returns the first of the type,
        // or null while none is registered, so callers poll it.
        for (Object c : new ArrayList<Object>(((Map<?, ?>) f.get(null)).keySet()))
        {
            if (type.isInstance(c)) return type.cast(c);
        }
        return null;
    }

    static int ships(BluetoothGameCanvas game)
    {
        // Two ships means both the local and the remote ship are in that side's level.
        return Host.of(game.level, PlayerShip.class).size();
    }

    @Test
    public void aTwoPlayersOffersCreateAndJoinAndGoesBack() throws Exception
    {
        // Selects the main menu's second item. The screen it opens lists two choices, and -6 goes
        // back.
        Host.press(56, 53);
        MenuList menu = (MenuList) Host.field(Host.await(HostJoinCanvas.class), "menu");
        assertEquals(2, ((Vector) Host.field(menu, "items")).size());
        Host.press(-6);
        Host.await(MainMenuCanvas.class);
    }

    @Test
    public void bHostAdvertisesTheGameUntilItGoesBack() throws Exception
    {
        // Relies on the first test leaving the main menu on its second item: the first 53 opens it
        // and the second picks its first choice, hosting.
        Host.press(53, 53);
        ServerCanvas server = Host.await(ServerCanvas.class);
        BtServerThread thread = (BtServerThread) Host.field(server, "server");
        // A non-null notifier means the service is registered. The device must then be
        // discoverable with the general inquiry code, and leaving must end the server thread.
        Host.until("the service is up", () -> Host.field(thread, "notifier") != null);
        assertEquals(DiscoveryAgent.GIAC, LocalDevice.getLocalDevice().getDiscoverable());
        Host.press(-7);
        Host.await(MainMenuCanvas.class);
        thread.join(Host.DEADLINE);
        assertFalse(thread.isAlive());
    }

    @Test
    public void cJoinWithNoHostAroundGoesBackToTheMenu() throws Exception
    {
        // Takes the second choice, joining. With no host the search finds no service, and the
        // screen goes back to the main menu by itself.
        Host.press(53, 56, 53);
        ClientCanvas join = Host.await(ClientCanvas.class);
        Host.until("the search ends", () -> !(Boolean) Host.field(join, "searching"));
        Host.await(MainMenuCanvas.class);
        assertTrue(((Vector) Host.field(join, "services")).isEmpty());
    }

    @Test
    public void dJoinListsTheHostConnectsAndBothOpenItsMap() throws Exception
    {
        Host.press(53, 53);
        Thread server = (Thread) Host.field(Host.await(ServerCanvas.class), "server");
        // Moves the host's map choice down twice, to the third map.
        Host.press(-2, -2);
        // Read before the switch below, while this thread still has the host's radio, so it is the
        // name the client must list.
        String hostName = LocalDevice.getLocalDevice().getFriendlyName();

        // From here this thread and any thread it starts, the new canvas's scanner included, use
        // the joining radio.
        BlueCoveImpl.setThreadBluetoothStackID(clientRadio);
        ClientCanvas join = new ClientCanvas(app);
        app.setCurrent(join);
        Host.await(ClientCanvas.class);
        Host.until("the host is found", () -> !((Vector) Host.field(join, "services")).isEmpty());
        MenuList found = (MenuList) Host.field(join, "deviceList");
        assertEquals(hostName, Host.field(((Vector) Host.field(found, "items")).elementAt(0), "text"));
        join.keyPressed(53);

        Host.until("both sides play", () -> {
            host = made(ServerLoop.class);
            client = made(ClientLoop.class);
            return host != null && client != null && host.running && client.running;
        });
        // The host's thread ends once it has shown its game.
        server.join(Host.DEADLINE);
        // Map 3 starts on cell (3, 3).
        assertEquals(70, host.level.getStartPoint()[0]);
        // 70 is cell 3 times 20 plus 10, the cell's centre, the same on both sides.
        assertEquals(70, client.level.getStartPoint()[0]);
    }

    @Test
    public void eTheMatchMirrorsShipsKeysAndDeathsThenEnds() throws Exception
    {
        assertNotNull(client);
        Host.until("each side shows both ships", () -> ships(host) == 2 && ships(client) == 2);
        app.setCurrent(client);
        Host.await(ClientLoop.class);
        // Waits for the ship's blue and the HUD's red in the client's buffer.
        Host.shows(client, 0x285AE6, 0xFF0000);
        PlayerShip mine = (PlayerShip) Host.field(client, "localPlayer");
        final PlayerShip copy = (PlayerShip) Host.field(host, "remotePlayer");
        float x = mine.posX;
        // The host learns of the move only through key packets, so its copy must end on the same
        // coordinates. Key 51 then sets weapon index 1 on the copy.
        Host.hold(54, 300);
        assertTrue(mine.posX > x);
        Host.until("the host moves the copy the same", () -> copy.posX == mine.posX && copy.posY == mine.posY);
        Host.hold(51, 150);
        Host.until("the copy switches weapon", () -> (Integer) Host.field(copy, "weaponIndex") == 1);

        // The death makes the host drop its copy, and the respawn brings the count back to two.
        mine.takeDamage(1000, mine);
        Host.until("the dead ship goes from the host", () -> !host.level.getEntities().contains(copy));
        Host.until("and comes back", () -> ships(host) == 2);

        // Kept before leaving so the reader can still be joined once the game is gone.
        BtReader reader = host.reader;
        Host.press(-7);
        assertSame(app.getMenu(), Host.await(MainMenuCanvas.class));
        assertFalse(client.running);
        reader.join(Host.DEADLINE);
        assertFalse("the host sees the connection closed", reader.isAlive());
    }

    /** A joining phone's scan on its own radio, whose thread runs this step right after printing the line. */
    static void scan(String line, Runnable step) throws Exception
    {
        PrintStream out = System.out;
        // Every line is still printed. When a line ends with the given text and a scanner thread
        // prints it, the step runs there, at that point of the scan.
        System.setOut(new PrintStream(out, true)
        {
            public void println(String s)
            {
                super.println(s);
                if (s.endsWith(line) && Thread.currentThread() instanceof BluetoothScanner) step.run();
            }
        });
        try
        {
            BlueCoveImpl.setThreadBluetoothStackID(clientRadio);
            ClientCanvas join = new ClientCanvas(app);
            BluetoothScanner scanner = (BluetoothScanner) Host.field(join, "scanner");
            // The inquiry is cut short whenever the scan waits.
            Host.until("the search ends", () -> {
                // Each poll cancels the scan if the scanner is found waiting, so a wait with no
                // completion to come still ends. The test passes once searching turns false.
                if (Arrays.toString(scanner.getStackTrace()).contains("sleepUntilNotified")) scanner.cancelScan();
                return !(Boolean) Host.field(join, "searching");
            });
        }
        finally
        {
            // Restored in finally so a failed scan leaves no hook on System.out.
            System.setOut(out);
        }
    }

    @Test
    public void fAScanEndsWhenAServiceSearchCannotStartOrTheInquiryEndsBeforeTheWait() throws Exception
    {
        // searchServices throws for this device, and no completion follows
        scan("start of searching for service", () -> ((BluetoothScanner) Thread.currentThread()).deviceDiscovered(null, null));
        // printed after the inquiry starts and before the scan waits for its end
        scan("start of searching for device", () -> {
            ((BluetoothScanner) Thread.currentThread()).cancelScan();
            // Runs on the scanner thread and holds it until no inquiry thread remains. That way
            // the inquiry's end is reported before the scan reaches its wait. The exception is
            // rethrown unchecked because the step is a Runnable.
            try
            {
                Host.until("the inquiry has reported its end", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("DeviceInquiryThread")));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
    }
}
