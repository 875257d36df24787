/*
 * Posted when the playlist thread ends a running session; shows the restart-session message as a
 * toast.
 */
package unnamed;

import jp.solvolor.gui.main.R;

final class RestartSessionRetryTask implements Runnable
    {
    private StreamPlayerThread player;
    
    RestartSessionRetryTask(StreamPlayerThread player)
        {
        this.player = player;
        }
    
    @Override
    public final void run()
        {
        player.service.showToast(false, player.service.getString(R.string.N_RestartSession));
        }
    }
