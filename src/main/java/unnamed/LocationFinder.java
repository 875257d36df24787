/*
 * Coordinates one area lookup. start gathers system services, registers GPS and network location
 * listeners plus a GPS status listener, and then launches a LocationWorker thread that consumes
 * queued fixes and reports through the LocationCallback. The worker writes its outcome back into
 * the public result fields such as status, areaId and location. The worker must exist before the
 * listeners start, because seeding a listener with a last known fix puts that fix straight into
 * the worker's queue. stop unregisters everything and waits for the thread.
 */
package unnamed;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;

public final class LocationFinder {
    private static Logger logger = new Logger(LocationStore.lookupString(7));

    /**
     * Builds the private file name used for a station's logo; id "ABC" gives "station.logo.ABC".
     */
    public static String stationLogoKey(String id) {
        return "station.logo." + id;
    }

    /**
     * Java platforms must support UTF-8, so the null result is not reached in practice.
     */
    public static String toUtf8(byte[] b) {
        String result = null;
        try {
            result = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * Maps a null or empty id to "empty" and any thrown error to "unknown", so the result is never
     * null.
     */
    private static String getDeviceId(TelephonyManager manager) {
        String result;
        try {
            String s = manager.getDeviceId();
            if (s == null || s.length() == 0) {
                s = "empty";
            }
            result = s;
        } catch (Throwable e) {
            e.printStackTrace();
            result = "unknown";
        }
        return result;
    }

    /**
     * Returns the listener registered for updates, or null when none was registered. A fresh,
     * accurate last known fix is pushed into the worker's queue first. If enableLastKnown is
     * false, that fix is treated as enough and no updates are requested. Updates are asked for
     * every 1000 ms with no minimum distance. Any failure while registering also yields null.
     */
    private LocationQueueListener startLocationListener(LocationManager manager, String provider, boolean enableLastKnown) {
        LocationQueueListener listener = new LocationQueueListener(this);
        try {
            // try to seed with last known location first
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && isFreshAndAccurate(location, System.currentTimeMillis())) {
                    listener.onLocationChanged(location);
                    if (!enableLastKnown) {
                        // good enough - no updates requested for this provider
                        listener = null;
                    }
                }
            } catch (Throwable t) {
                // ignore
            }
            if (listener != null)
                manager.requestLocationUpdates(provider, 1000L, 0F, listener);
        } catch (Throwable t) {
            // give up on any error
            listener = null;
        }
        return listener;
    }

    /**
     * Created with the object so that stop removes the same instance that start added.
     */
    private GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);

    private volatile boolean started = false;

    public LocationWorker locationThread;

    LocationCallback callback;

    // services
    Context context;
    /**
     * Written on the GPS status callback thread and read by the worker thread, which is why these
     * are volatile.
     */
    public volatile int satelliteCount;
    public volatile int maxSnr;

    ConnectivityManager connectivityManager;
    LocationManager locationManager;
    private TelephonyManager telephonyManager;

    // from manager
    boolean fetchLogos;
    public long longIntervalMs;
    public long shortIntervalMs;

    // results
    public String areaId;
    public Location location;
    public String responseBody;
    public String deviceId;
    /**
     * Set to -1 by start. The worker then sets -4 for no connection or a failed request, -5 for
     * mobile data without GPS or without a fix, -6 for accessible test providers, 1 for out of
     * area, 2 for the same area or no previous one, and 3 for a changed area.
     */
    public int status;
    String previousAreaId;

    /**
     * Null when GPS updates were not requested, either because a good last known fix was used or
     * because registration failed. In that case the worker reports -1 or -2 instead of live
     * satellite figures.
     */
    LocationQueueListener gpsListener;
    private LocationQueueListener networkListener;

    boolean locationAvailable = false;
    boolean gpsEnabled = false;
    /**
     * Once set to true it is never cleared here. The worker then stops waiting for fixes and
     * reports status -6.
     */
    boolean testProvidersFailed = false;

    private static void stopLocationListener(LocationManager manager, LocationQueueListener listener) {
        if (listener != null) {
            try {
                manager.removeUpdates(listener);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * A fix stamped later than currentTime counts as zero age. For example, a fix 2 hours old with
     * accuracy 50 passes, one with accuracy 4000 fails, and one without accuracy fails at any age.
     */
    public static boolean isFreshAndAccurate(Location location, long currentTime) {
        boolean result;
        long elapsedTime = currentTime - location.getTime();
        if (elapsedTime < 0) {
            elapsedTime = 0;
        }
        float accuracy = location.getAccuracy();
        boolean hasAccuracy = location.hasAccuracy();
        // accept if not older than one day, has accuracy and accuracy is within 3500
        if (elapsedTime > 24 * 60 * 60 * 1000L || !hasAccuracy || accuracy > 3500) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Any exception from the location manager is treated as the provider being disabled.
     */
    private boolean checkProviderEnabled(String provider) {
        boolean result;
        try {
            result = locationManager.isProviderEnabled(provider);
        } catch (Throwable t) {
            t.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Tries to switch off the gps and network mock providers. A successful call or an
     * IllegalArgumentException sets testProvidersFailed. A SecurityException leaves it unchanged.
     */
    final void disableTestProviders() {
        for (String s: new String[] {"gps", "network"}) {
            try {
                locationManager.setTestProviderEnabled(s, false);
                testProvidersFailed = true;
            } catch (SecurityException ignore) {
            } catch (IllegalArgumentException t) {
                testProvidersFailed = true;
            }
        }
    }

    /**
     * Sets the worker's wait windows to 30 s off mobile data and 180 s on mobile data. status
     * starts at -1, so a reader sees no result until the worker decides.
     */
    public final void start(Context context, LocationCallback callback, String previousAreaId, boolean fetchLogos, long longIntervalMs, long shortIntervalMs) {
        this.context = context;
        this.callback = callback;
        this.previousAreaId = previousAreaId;

        this.fetchLogos = fetchLogos;
        this.status = -1;
        this.shortIntervalMs = 30 * 1000;
        this.longIntervalMs = 180 * 1000;

        try {
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            deviceId = getDeviceId(telephonyManager);
            locationThread = new LocationWorker(this);

            // GPS is seeded with enableLastKnown false, so a fresh cached GPS fix replaces live
            // GPS updates. The network provider keeps updating even after it is seeded.
            gpsListener = startLocationListener(locationManager, "gps", false);
            networkListener = startLocationListener(locationManager, "network", true);

            gpsEnabled = checkProviderEnabled("gps");
            // Location counts as available if either provider is enabled. When neither is, the
            // worker skips waiting for fixes.
            locationAvailable = gpsEnabled || checkProviderEnabled("network");

            disableTestProviders();

            // enable stats
            try {
                satelliteCount = 0;
                maxSnr = 0;
                // If the status listener cannot be added, gpsEnabled is cleared. The worker then
                // treats a mobile connection as having no location service, giving status -5.
                locationManager.addGpsStatusListener(gpsStatusListener);
            } catch (Throwable t) {
                // ignore
                gpsEnabled = false;
            }
            // The worker starts only after all listeners are in place; an exception earlier in
            // this block leaves it unstarted.
            locationThread.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each removal has its own guard, so one failure does not stop the rest. The service
     * references are dropped only after stopAndAwait returns for the worker thread.
     */
    public final void stop() {
        try {
            locationManager.removeGpsStatusListener(gpsStatusListener);
        } catch (Throwable ignore) {
        }
        try {
            stopLocationListener(locationManager, gpsListener);
        } catch (Throwable ignore) {
        }
        try {
            stopLocationListener(locationManager, networkListener);
        } catch (Throwable ignore) {
        }
        try {
            locationThread.stopAndAwait(logger, "thread");
            connectivityManager = null;
            locationManager = null;
            telephonyManager = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
