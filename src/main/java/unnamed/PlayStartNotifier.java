/*
 * Posted to the player's handler when the player thread starts; shows a notification whose title
 * and text are string resources formatted with the current station name.
 */
package unnamed;

import jp.solvolor.gui.main.R;

final class PlayStartNotifier implements Runnable
    {
    private StreamPlayerThread player;
    
    PlayStartNotifier(StreamPlayerThread player)
        {
        this.player = player;
        }
    
    @Override
    public final void run()
        {
        player.service.showNotification(String.format(player.service.getString(R.string.N_PlayStart),
                                                        player.stationName),
                                        String.format(player.service.getString(R.string.N_Playing),
                                                        player.stationName));
        }
    }
