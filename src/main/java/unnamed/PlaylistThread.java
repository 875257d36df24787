/*
 * Repeatedly fetches the session's playlist from player.streamUrl and passes each response to
 * parseUrlList, which queues new chunk URLs for the download threads. Fetches are spaced
 * PLAYLIST_RETRY_INTERVAL apart on the elapsed-realtime clock, which wall-clock changes do not
 * move. The thread ends itself when a fetch throws, or when a fetch returns nothing while no
 * chunks are pending or waiting for decode. Its cancelled flag is what tells the player's session
 * loop to fetch a new session.
 */
package unnamed;

import android.os.SystemClock;

final class PlaylistThread extends StoppableThread implements Cancellable
    {
    volatile boolean cancelled = false;
    private StreamPlayerThread player;
    private HttpLoader playlistFetcher = new HttpLoader(StreamPlayerThread.HTTP_TIMEOUT, 10, "playlist", this);
    
    PlaylistThread(StreamPlayerThread player)
        {
        this.player = player;
        }
    
    @Override
    public final void shutdown()
        {
        synchronized (player.lock)
            {
            cancelled = true;
            playlistFetcher.cancel();
            wakeUp();
            }
        }
    
    @Override
    public final boolean isCancelled()
        {
        return cancelled;
        }
    
    @Override
    public final void run()
        {
        playlistFetcher.enableCookies(true);
        
        // Starting at the current time makes the first fetch happen immediately.
        long nextFetchTime = SystemClock.elapsedRealtime();
        while (!this.cancelled)
            {
            long wait = nextFetchTime - SystemClock.elapsedRealtime();
            if (wait > 0)
                {
                // shutdown wakes this pause, and the loop then sees cancelled and exits.
                pauseFor(wait);
                continue;
                }
            
            try
                {
                byte[] buffer = playlistFetcher.fetch(player.streamUrl);
                
                long now = SystemClock.elapsedRealtime();
                nextFetchTime = now + StreamPlayerThread.PLAYLIST_RETRY_INTERVAL;
                synchronized (player.lock)
                    {
                    if (!this.cancelled)
                        {
                        // Trimming first forwards the chunks finished since the last fetch before
                        // any new URLs are added.
                        player.trimPendingQueue();
                        if (buffer != null)
                            {
                            // Retry right away when the list could not be parsed
                            if (!player.parseUrlList(buffer, now))
                                nextFetchTime = now;
                            }
                        else if (player.decodeThread.decodeQueue.isEmpty() && player.pendingQueue.isEmpty())
                            break;
                        }
                    }
                }
            catch (Throwable t)
                {
                break;
                }
            }
        
        shutdown();
        }
    }
