/*
 * Turns downloaded audio chunks into PCM for playback. The player's trimPendingQueue puts chunks
 * on decodeQueue. Each chunk is decoded into a DecodedBuffer taken from the player's shared pool;
 * the emptied chunk then goes back to the recycle queue, and a buffer that holds samples goes to
 * the playback thread's queue. The loop runs until the player's stopped flag is set, so shutdown
 * only has to wake it.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

import jp.solvolor.util.AACDecoder;

final class DecodeThread extends StoppableThread
    {
    private StreamPlayerThread player;
    ArrayBlockingQueue decodeQueue = new ArrayBlockingQueue(StreamPlayerThread.BUFFER_CHUNKS);
    
    DecodeThread(StreamPlayerThread player)
        {
        this.player = player;
        }
    
    @Override
    public final void shutdown()
        {
        wakeUp();
        }
    
    @Override
    public final void run()
        {
        AACDecoder dec = new AACDecoder();
        try
            {
            dec.start();
            }
        catch (Throwable t)
            {
            t.printStackTrace();
            // A decoder that cannot start ends the whole player, with status 4 recorded first.
            player.status = 4;
            player.shutdown();
            return;
            }
        
        try
            {
            while (!player.stopped)
                {
                // Holds back while three or more buffers wait for playback, so decoding stays only
                // slightly ahead of playback.
                if (player.playbackThread.playQueue.size() >= 3)
                    {
                    pauseFor(StreamPlayerThread.POLL_INTERVAL / 3);
                    continue;
                    }
                
                AudioChunk chunk = (AudioChunk) decodeQueue.poll();
                if (chunk == null)
                    {
                    pauseFor(StreamPlayerThread.POLL_INTERVAL / 3);
                    continue;
                    }
                
                DecodedBuffer buffer = (DecodedBuffer) player.decodedPool.poll();
                if (buffer == null)
                    buffer = new DecodedBuffer(player);
                
                buffer.validSamples = dec.decodeStep(player, chunk.data, chunk.length, buffer.pcm);
                
                // Once decoded, the chunk's bytes are no longer needed, so the chunk goes back for
                // parseUrlList to reuse.
                StreamPlayerThread.putChunk(player.recycleQueue, chunk);
                
                try
                    {
                    if (buffer.validSamples > 0)
                        {
                        player.playbackThread.playQueue.put(buffer);
                        player.playbackThread.wakeUp();
                        }
                    else
                        player.decodedPool.put(buffer);
                    }
                catch (Throwable t)
                    {
                    t.printStackTrace();
                    }
                }
            }
        finally
            {
            dec.stop();
            }
        }
    }
