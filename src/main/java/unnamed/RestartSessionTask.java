/*
 * Posted after each failed session fetch; shows the same restart-session message as a toast.
 */
package unnamed;

import jp.solvolor.gui.main.R;

final class RestartSessionTask implements Runnable
    {
    private StreamPlayerThread player;
    
    RestartSessionTask(StreamPlayerThread player)
        {
        this.player = player;
        }
    
    @Override
    public final void run()
        {
        player.service.showToast(false, player.service.getString(R.string.N_RestartSession));
        }
    }
