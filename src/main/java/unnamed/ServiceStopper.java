/*
 * Stops the player service when playback ends, unless the service's sendingState flag is set.
 */
package unnamed;

import jp.solvolor.service.PlayerService;

public class ServiceStopper
    {
    final PlayerService service;
    
    public ServiceStopper(PlayerService service)
        {
        this.service = service;
        }
    
    public void stopIfIdle()
        {
        if (!service.sendingState)
            service.stopSelf();
        }
    }
