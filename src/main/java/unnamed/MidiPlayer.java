/*
 * Wraps an MMAPI Player for a MIDI resource. The constructor opens the resource stream and creates
 * the player. play realizes, prefetches, sets the loop count and starts. stop stops the player,
 * releases its resources and closes the stream. Main makes a new instance for each track and drops
 * it after stop.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer
{
    private InputStream stream;
    private Player player;
    
    public MidiPlayer(String filename) throws IOException, MediaException
    {
        stream = getClass().getResourceAsStream(filename);
        player = Manager.createPlayer(stream, "audio/midi");
    }
    
    public final void play(int times) throws MediaException
    {
        player.realize();
        player.prefetch();
        // MMAPI rejects setLoopCount on a started player, so it must come before start.
        player.setLoopCount(times);
        player.start();
    }
    
    public final void stop() throws MediaException, IOException
    {
        player.stop();
        player.deallocate();
        stream.close();
    }
}
