/*
 * Checks the two-player packets on canvases built with no connection. Ints are big-endian. The
 * first outgoing packet is an 8-byte spawn, followed by single key bytes, a death byte and a fresh
 * spawn. Incoming, the same bytes spawn, steer, arm and remove the remote ship.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import atlantis.Main;

import org.junit.BeforeClass;
import org.junit.Test;

/** The two-player packets: big-endian ints, spawn, key bytes and death. */
public class PacketRulesTest
{
    static Main app;

    @BeforeClass
    public static void start() throws Exception
    {
        app = Host.start();
    }

    @Test
    public void intsAreBigEndianAndKeepTheirSign()
    {
        // -2 is written as FF FF FF FE. Reading {0, 0, 0, -1} gives 255, so the low byte is taken
        // unsigned.
        ByteBuffer out = new ByteBuffer(new byte[8]);
        out.writeInt(0x01020304);
        out.writeInt(-2);
        assertArrayEquals(new byte[]{1, 2, 3, 4, -1, -1, -1, -2}, out.getData());
        ByteBuffer in = new ByteBuffer(out.getData());
        assertEquals(0x01020304, in.readInt());
        assertEquals(-2, in.readInt());
        assertEquals(255, new ByteBuffer(new byte[]{0, 0, 0, -1}).readInt());
    }

    @Test
    public void nextPacketSpawnsThenSendsKeysThenDeath() throws Exception
    {
        BluetoothGameCanvas game = new BluetoothGameCanvas(app, app.getLevel(0), null);
        // Map 1 starts at (50, 50), the centre of cell (2, 2). Making the spawn packet also adds
        // the local ship.
        ByteBuffer spawn = new ByteBuffer(game.nextPacket());
        assertEquals(50, spawn.readInt());
        assertEquals(50, spawn.readInt());
        PlayerShip ship = (PlayerShip) Host.field(game, "localPlayer");
        assertTrue(game.level.getEntities().contains(ship));

        // With no key the packet is a single 0. Each key sends its code and turns the ship: 50
        // gives byte 3 and direction 0, -2 gives 4 and 1, 52 gives 1 and 3, and -4 gives 2 and 2.
        assertArrayEquals(new byte[]{0}, game.nextPacket());
        int[][] keys = {{50, 3, 0}, {-2, 4, 1}, {52, 1, 3}, {-4, 2, 2}};
        for (int[] key : keys)
        {
            game.keyPressed(key[0]);
            assertArrayEquals(new byte[]{(byte) key[1]}, game.nextPacket());
            assertEquals(key[2], ship.direction);
        }
        // Fire sends 5 and the weapon switch sends 6, each once per press, then the packet is 0
        // again.
        game.keyPressed(53);
        assertArrayEquals(new byte[]{5}, game.nextPacket());
        game.keyPressed(51);
        assertArrayEquals(new byte[]{6}, game.nextPacket());
        assertArrayEquals(new byte[]{0}, game.nextPacket());

        // Death sends 7 and removes the ship. The next packet is an 8-byte spawn.
        ship.takeDamage(100, ship);
        assertArrayEquals(new byte[]{7}, game.nextPacket());
        assertFalse(game.level.getEntities().contains(ship));
        assertEquals(8, game.nextPacket().length);
    }

    @Test
    public void onDataSpawnsMovesAndRemovesTheRemoteShip() throws Exception
    {
        BluetoothGameCanvas game = new BluetoothGameCanvas(app, app.getLevel(0), null);
        ByteBuffer spawn = new ByteBuffer(new byte[8]);
        spawn.writeInt(90);
        spawn.writeInt(70);
        // An 8-byte packet spawns the remote ship at its coordinates, here (90, 70).
        game.onData(spawn.getData(), 8);
        PlayerShip remote = (PlayerShip) Host.field(game, "remotePlayer");
        assertEquals(90, remote.posX, 0);
        assertTrue(game.level.getEntities().contains(remote));

        // The codes that are sent also steer the copy: 3, 4, 2 and 1 give directions 0, 1, 2 and
        // 3.
        int[][] keys = {{3, 0}, {4, 1}, {2, 2}, {1, 3}};
        for (int[] key : keys)
        {
            game.onData(new byte[]{(byte) key[0]}, 1);
            assertEquals(key[1], remote.direction);
        }
        // Byte 5, sent five times, leaves a bullet last in the entity list. Byte 6 selects weapon
        // 1.
        for (int i = 0; i < 5; i++) game.onData(new byte[]{5}, 1);
        assertTrue(game.level.getEntities().lastElement() instanceof Bullet);
        game.onData(new byte[]{6}, 1);
        assertEquals(1, Host.field(remote, "weaponIndex"));

        // Byte 7 removes and forgets the remote ship, so the next spawn builds a new one.
        game.onData(new byte[]{7}, 1);
        assertFalse(game.level.getEntities().contains(remote));
        assertNull(Host.field(game, "remotePlayer"));
        game.onData(spawn.getData(), 8);
        assertNotSame(remote, Host.field(game, "remotePlayer"));
    }
}
