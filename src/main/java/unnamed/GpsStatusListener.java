/*
 * Keeps the LocationFinder's satellite count and strongest signal-to-noise ratio current from GPS
 * status callbacks. The location worker later passes these figures to onSignal.
 */
package unnamed;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

final class GpsStatusListener implements GpsStatus.Listener {
    private LocationFinder owner;

    GpsStatusListener(LocationFinder owner) {
        this.owner = owner;
    }

    public final void onGpsStatusChanged(int event) {
        // Only satellite-status events are handled; other GPS status events fall through and
        // change nothing.
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                LocationManager locationManager = owner.locationManager;
                if (locationManager != null) {
                    int count = 0;
                    float max = 0f;
                    // Counts every satellite the status lists, not only those used in a fix. The
                    // highest SNR is truncated, so 31.7 is stored as 31.
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    for (GpsSatellite gpsSatellite : gpsStatus.getSatellites()) {
                        ++count;
                        float s = gpsSatellite.getSnr();
                        if (max < s) {
                            max = s;
                        }
                    }
                    owner.satelliteCount = count;
                    owner.maxSnr = (int)max;
                }
                break;
        }
    }
}
