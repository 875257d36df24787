/*
 * Base class for the player's worker threads. pauseFor and wakeUp wait on and notify the thread
 * object's own monitor, which gives a sleep that another thread can end early. stopAndAwait calls
 * the subclass's shutdown until the thread has ended.
 */
package unnamed;

public abstract class StoppableThread extends Thread
    {
    public abstract void shutdown();
    
    public final synchronized void pauseFor(long millis)
        {
        try
            {
            // A wait of 0 ms lasts until wakeUp; an interrupt ends the pause silently.
            this.wait(millis);
            }
        catch (InterruptedException ignore)
            {}
        }
    
    public final void stopAndAwait(Logger logger, String logTag)
        {
        final long MIN_LOG_PERIOD = 5000;
        final long FIRST_LOG_DELAY = 2000;
        
        long nextMessageTime = System.currentTimeMillis() + FIRST_LOG_DELAY;
        while (true)
            {
            // shutdown is repeated every 100 ms, so a wake-up sent before the thread began waiting
            // is sent again.
            shutdown();
            
            try
                {
                this.join(100);
                }
            catch (InterruptedException ignore)
                {}
            if (isAlive())
                {
                long t = System.currentTimeMillis();
                if (t >= nextMessageTime)
                    {
                    nextMessageTime = MIN_LOG_PERIOD + t;
                    (new Object[1])[0] = logTag;
                    }
                }
            else
                break;
            }
        
        try
            {
            this.join(100);
            }
        catch (Throwable ignore)
            {}
        }
    
    public final synchronized void wakeUp()
        {
        notify();
        }
    }
