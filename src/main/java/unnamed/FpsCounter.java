/*
 * Counts calls to tick. Each time at least 1000 ms have built up, it publishes that count as fps
 * and starts over, dropping any overshoot. tick returns the last published value. lastTime starts
 * at 0, so the first delta is the whole clock value and the first call publishes 1.
 */
package unnamed;

final class FpsCounter
{
    private static long lastTime;
    private static long elapsed = 0;
    private static int frameCount = 0;
    private static int fps = 0;
    
    public static int tick()
    {
        long now = System.currentTimeMillis();
        long delta = now - lastTime;
        lastTime = now;
        
        elapsed += delta;
        frameCount++;
        
        if (elapsed >= 1000)
        {
            elapsed = 0;
            fps = frameCount;
            frameCount = 0;
        }
        
        return fps;
    }
}
