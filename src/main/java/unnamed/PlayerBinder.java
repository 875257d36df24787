/*
 * Binder subclass; its constructor takes the player service and stores nothing.
 */
package unnamed;

import android.os.Binder;

import jp.solvolor.service.PlayerService;

public final class PlayerBinder extends Binder
    {
    public PlayerBinder(PlayerService service)
        {
        }
    }
