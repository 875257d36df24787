/*
 * Receives the track's periodic position callbacks and wakes the playback thread from its
 * pauseFor, so it can write more audio before its sleep runs out; marker callbacks do nothing.
 */
package unnamed;

import android.media.AudioTrack;

final class PlaybackPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener
    {
    private PlaybackThread playback;
    
    PlaybackPositionListener(PlaybackThread playback)
        {
        this.playback = playback;
        }
    
    @Override
    public final void onMarkerReached(AudioTrack track)
        {
        }
    
    @Override
    public final void onPeriodicNotification(AudioTrack track)
        {
        playback.wakeUp();
        }
    }
