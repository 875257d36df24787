/*
 * Posted when the playback queue runs dry during playback; shows the same buffer-underrun message
 * as a toast.
 */
package unnamed;

final class UnderrunRetryNotifier implements Runnable
    {
    private PlaybackThread playback;
    private String message;
    
    UnderrunRetryNotifier(PlaybackThread playback, String message)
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
