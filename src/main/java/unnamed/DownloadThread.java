/*
 * One of several workers that download the audio chunks listed in the player's pendingQueue. Under
 * player.lock it claims the first chunk still in the new state and marks it as downloading. It
 * then fetches the chunk's URL outside the lock through MusicDataReader, which writes straight
 * into currentChunk. Afterwards it marks the chunk as downloaded or failed and calls
 * trimPendingQueue, which forwards finished chunks from the head of the queue in order. When no
 * new chunk is available, it waits on player.lock until parseUrlList notifies it or a few seconds
 * pass.
 */
package unnamed;

import java.util.Iterator;

final class DownloadThread extends StoppableThread implements Cancellable
    {
    volatile boolean cancelled = false;
    private HttpLoader audioFetcher = new HttpLoader(StreamPlayerThread.HTTP_TIMEOUT, 3, "musicdata", this);
    private ContentReader reader;
    AudioChunk currentChunk;
    private StreamPlayerThread player;
    
    DownloadThread(StreamPlayerThread player)
        {
        this.player = player;
        reader = new MusicDataReader(this);
        }
    
    @Override
    public final void shutdown()
        {
        synchronized (player.lock)
            {
            // The flag is set under the lock and all waiters are notified, so a thread blocked in
            // the idle wait sees the cancel at once instead of after its timeout.
            cancelled = true;
            audioFetcher.cancel();
            player.lock.notifyAll();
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
        while (!this.cancelled)
            {
            StringBuffer queueString = new StringBuffer();
            int queuePos = 0;
            AudioChunk chunk = null;
            
            synchronized (player.lock)
                {
                if (this.cancelled)
                    break;
                
                Iterator iter = player.pendingQueue.iterator();
                while (iter.hasNext())
                    {
                    AudioChunk queuedChunk = (AudioChunk) iter.next();
                    if (cancelled)
                        break;
                    else if (queuedChunk.state == AudioChunk.STATE_NEW)
                        {
                        chunk = queuedChunk;
                        chunk.state = AudioChunk.STATE_DOWNLOADING;
                        break;
                        }
                    else
                        {
                        if (queuePos > 0)
                            queueString.append(',');
                        int code;
                        switch (queuedChunk.state)
                            {
                            case AudioChunk.STATE_DOWNLOADED:
                                code = 90;
                                break;
                            case AudioChunk.STATE_NEW:
                                code = 65;
                                break;
                            case AudioChunk.STATE_DOWNLOADING:
                                code = 76;
                                break;
                            case AudioChunk.STATE_NULL:
                                code = 69;
                                break;
                            default:
                                code = 63;
                            }
                        
                        queueString.append((char) code);
                        queuePos++;
                        }
                    }
                
                if (this.cancelled)
                    break;
                }
            
            if (chunk == null)
                {
                synchronized (player.lock)
                    {
                    try
                        {
                        player.lock.wait(StreamPlayerThread.DOWNLOAD_RETRY_INTERVAL);
                        }
                    catch (InterruptedException ignore)
                        {}
                    }
                continue;
                }
            
            // queuePos counts the claimed or finished chunks ahead of this one, so chunks further
            // back allow more retries: with two such chunks ahead, maxRetries becomes 3.
            audioFetcher.maxRetries = queuePos + 1;
            // MusicDataReader writes into currentChunk, so it must be set before the fetch starts.
            currentChunk = chunk;
            byte[] buffer = audioFetcher.fetchWith(chunk.url, reader);
            
            synchronized (player.lock)
                {
                // A null result marks the chunk as failed, and trimPendingQueue then sends it back
                // to the recycle queue instead of to the decoder.
                chunk.state = (buffer == null) ? AudioChunk.STATE_NULL : AudioChunk.STATE_DOWNLOADED;
                if (!cancelled)
                    player.trimPendingQueue();
                }
            }
        
        shutdown();
        }
    }
