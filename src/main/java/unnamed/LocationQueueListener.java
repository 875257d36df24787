/*
 * Forwards every location fix from a provider into the worker's queue, where the worker thread
 * polls for it. Provider status and enable changes are ignored.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationQueueListener implements LocationListener {
    private LocationFinder owner;

    LocationQueueListener(LocationFinder owner) {
        this.owner = owner;
    }

    public final void onLocationChanged(Location location) {
        try {
            // Any failure, such as locationThread still being null, is swallowed, so this callback
            // never throws back into the location manager.
            owner.locationThread.locationQueue.put(location);
        } catch (Throwable t) {
        }
    }

    public final void onProviderDisabled(String s) {
        // do nothing
    }

    public final void onProviderEnabled(String s) {
        // do nothing
    }

    public final void onStatusChanged(String s, int i, Bundle bundle) {
        // do nothing
    }
}
