package unnamed;

/**
 * Frame index that moves forward once every `period` ticks and wraps at `limit`.
 */
public final class Counter
{
    private int count = 0, period = 7;
    private int limit;
    private int frame = 0;
    
    public Counter(int limit)
    {
        this.limit = limit;
    }
    
    public final void setPeriod(int period)
    {
        this.period = period;
    }
    
    public final int getFrame()
    {
        return frame;
    }
    
    public final void setLimit(int limit)
    {
        this.limit = limit;
    }
    
    public final int tick()
    {
        ++count;
        
        // period must be non-zero here, and limit must be non-zero in advance().
        if (count % period == 0)
        {
            advance();
        }
        
        return frame;
    }
    
    public final int advance()
    {
        frame++;
        frame %= limit;
        
        return frame;
    }
    
    /**
     * Restarts both the tick count and the frame at zero, and wraps at the new limit from then on.
     */
    public final void reset(int limit)
    {
        this.limit = limit;
        this.count = 0;
        this.frame = 0;
    }
}
