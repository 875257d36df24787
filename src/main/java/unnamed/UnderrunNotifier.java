/*
 * Posted while playback waits for its first two buffers; shows the buffer-underrun message as a
 * toast.
 */
package unnamed;

final class UnderrunNotifier implements Runnable
    {
    private PlaybackThread playback;
    private String message;
    
    UnderrunNotifier(PlaybackThread playback, String message)
        {
        this.playback = playback;
        this.message = message;
        }
    
    @Override
    public final void run()
        {
        playback.player.service.showToast(false, message);
        }
    }
