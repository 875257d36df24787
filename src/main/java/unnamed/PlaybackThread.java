/*
 * Plays decoded PCM through an AudioTrack at 48 kHz, stereo, 16-bit. The outer loop waits until at
 * least two buffers are queued and then builds a track, shrinking its buffer size while
 * construction fails. The inner loop takes buffers from playQueue, writes them in blocks and
 * returns each emptied buffer to the player's decodedPool for DecodeThread to reuse. If the queue
 * runs dry during playback, the thread keeps the track and polls. An exception from the track ends
 * that track, and the outer loop starts over with a new one. The player's stopped flag ends
 * everything, and shutdown interrupts and wakes the thread so that any sleep ends at once.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.ArrayBlockingQueue;

import jp.solvolor.gui.main.R;

final class PlaybackThread extends StoppableThread
    {
    final StreamPlayerThread player;
    public ArrayBlockingQueue playQueue = new ArrayBlockingQueue(StreamPlayerThread.BUFFER_CHUNKS);
    private AudioTrack.OnPlaybackPositionUpdateListener positionListener = new PlaybackPositionListener(this);
    
    PlaybackThread(StreamPlayerThread player)
        {
        this.player = player;
        }
    
    @Override
    public final void shutdown()
        {
        interrupt();
        wakeUp();
        }
    
    @Override
    public final void run()
        {
        String bufferUnderrun = player.service.getString(R.string.buffer_underrun);
        
        // Starts at zero, so the first underrun is reported straight away; after that, reports
        // come at most once per UNDERRUN_NOTIFICATION_INTERVAL.
        long lastUnderrunNotification = 0;
        
        while (!player.stopped)
            {
            // Waiting for queue to accumulate at least two buffers
            while (playQueue.size() < 2)
                {
                if (player.stopped)
                    return;
                
                long now = System.currentTimeMillis();
                // Reports are posted only while a stream session is active, so waiting between
                // sessions stays silent.
                if (player.sessionActive && now - lastUnderrunNotification >= StreamPlayerThread.UNDERRUN_NOTIFICATION_INTERVAL)
                    {
                    player.handler.post(new UnderrunNotifier(this, bufferUnderrun));
                    lastUnderrunNotification = now;
                    }
                
                pauseFor(StreamPlayerThread.UNDERRUN_RETRY_POLL_INTERVAL);
                }
            
            int minBufferSize = AudioTrack.getMinBufferSize(48000,
                                                            AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                                            AudioFormat.ENCODING_PCM_16BIT);
            // Rounds TRACK_BUFFER_BYTES up to a multiple of the minimum size. A minimum of 10000
            // gives 39 × 10000 = 390000.
            int trackBufferSize = ((StreamPlayerThread.TRACK_BUFFER_BYTES + minBufferSize - 1) / minBufferSize) *
                            minBufferSize;
            // Half the target size, rounded up the same way; with a minimum of 10000 this gives
            // 200000.
            int decrement = ((StreamPlayerThread.TRACK_BUFFER_BYTES / 2 + minBufferSize - 1) / minBufferSize) * minBufferSize;
            
            AudioTrack track = null;
            DecodedBuffer buffer = null;
            int bufferIndex = 0;
            
            // Create the track, shrinking the buffer while creation fails
            while (true)
                {
                try
                    {
                    track = new AudioTrack(AudioManager.STREAM_MUSIC,
                                            48000,
                                            AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                            AudioFormat.ENCODING_PCM_16BIT,
                                            trackBufferSize,
                                            AudioTrack.MODE_STREAM);
                    
                    track.setPlaybackPositionUpdateListener(positionListener);
                    // The period is in frames: 24000 frames at 48000 Hz fire about every half
                    // second, and each one wakes this thread through positionListener.
                    track.setPositionNotificationPeriod(StreamPlayerThread.SAMPLES_PER_SECOND / 4);
                    track.play();
                    break;
                    }
                catch (Throwable t)
                    {
                    if (track != null)
                        {
                        track.release();
                        track = null;
                        }
                    // With a minimum of 10000, the first size is 390000, which is below twice the
                    // decrement, so each failure lowers it by 10000. At 10000 no smaller size
                    // remains, so the thread records status 5 and stops the player.
                    if (trackBufferSize >= decrement * 2)
                        trackBufferSize -= decrement;
                    else if (trackBufferSize >= minBufferSize * 2)
                        trackBufferSize -= minBufferSize;
                    else
                        {
                        t.printStackTrace();
                        
                        player.status = 5;
                        player.shutdown();
                        return;
                        }
                    }
                }
            
            try
                {
                while (true)// Playback loop
                    {
                    if (player.stopped)
                        {
                        // A buffer still held when stopping goes back to the pool.
                        if (buffer != null)
                            try
                                {
                                player.decodedPool.put(buffer);
                                }
                            catch (Throwable t)
                                {
                                t.printStackTrace();
                                }
                        break;
                        }
                    
                    // A fully written buffer is returned to the pool before the next one is taken.
                    if (buffer != null && bufferIndex >= buffer.validSamples)
                        {
                        try
                            {
                            player.decodedPool.put(buffer);
                            }
                        catch (Throwable t)
                            {
                            t.printStackTrace();
                            }
                        buffer = null;
                        bufferIndex = 0;
                        }
                    
                    if (buffer == null)
                        {
                        buffer = (DecodedBuffer) playQueue.poll();
                        if (buffer == null)
                            {
                            long now = System.currentTimeMillis();
                            if (player.sessionActive && now - lastUnderrunNotification >= StreamPlayerThread.UNDERRUN_NOTIFICATION_INTERVAL)
                                {
                                player.handler.post(new UnderrunRetryNotifier(this, bufferUnderrun));
                                lastUnderrunNotification = now;
                                }
                            
                            pauseFor(StreamPlayerThread.UNDERRUN_RETRY_POLL_INTERVAL);
                            continue;
                            }
                        }
                    
                    while (!player.stopped && bufferIndex < buffer.validSamples)// More chunks
                        {
                        // Each block is capped at SAMPLES_PER_SECOND shorts, which is one second
                        // of interleaved stereo at 48000 Hz.
                        int blockWriteCount = buffer.validSamples - bufferIndex;
                        if (blockWriteCount > StreamPlayerThread.SAMPLES_PER_SECOND)
                            blockWriteCount = StreamPlayerThread.SAMPLES_PER_SECOND;
                        
                        int written = track.write(buffer.pcm, bufferIndex, blockWriteCount);
                        if (written == AudioTrack.ERROR_INVALID_OPERATION || // no init
                            written == AudioTrack.ERROR_BAD_VALUE)  // bad params
                            throw new IllegalStateException("AudioTrack.write: " + written);
                        else if (written <= 0)
                            {
                            // Any other non-positive result, such as zero samples accepted, waits
                            // half a POLL_INTERVAL and retries from the same index.
                            pauseFor(StreamPlayerThread.POLL_INTERVAL / 2);
                            continue;
                            }
                        
                        bufferIndex += written;
                        // The thread sleeps for the duration of the audio just written, less 100
                        // ms, so the track is topped up before it drains. For example, 96000
                        // shorts last 1000 ms, which gives a 900 ms pause that the position
                        // listener may cut short.
                        int sleepInterval = written * 1000 / StreamPlayerThread.SAMPLES_PER_SECOND;
                        if (sleepInterval > 100)
                            pauseFor(sleepInterval - 100);
                        }
                    }
                }
            catch (Throwable t)
                {
                t.printStackTrace();
                }
            finally
                {
                // Queued audio is discarded only when the player is stopping; after an error the
                // track is stopped without a flush.
                if (player.stopped)
                    track.flush();
                track.stop();
                track.release();
                }
            }
        }
    }
