/*
 * Runs one area check on its own thread. It first classifies the network connection. It then
 * collects fresh fixes from the queue that the location listeners fill, picks the most accurate
 * one and sends it to a server whose reply yields an area id. The result goes into the owning
 * LocationFinder's status, areaId, location and responseBody fields, and progress is reported
 * through the callback as stages 1, 2, 4 and finally 3. When an area matched and logo fetching was
 * requested, each station's logo is saved to private app files.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LocationWorker extends StoppableThread {
    private LocationFinder owner;
    LinkedBlockingQueue locationQueue = new LinkedBlockingQueue();
    /**
     * The loader is given a CancelChecker that reads this worker's cancelled flag.
     */
    private HttpLoader httpClient = new HttpLoader(10 * 1000, 10, "check", new CancelChecker(this));
    /**
     * Volatile because shutdown sets it from another thread while run polls it.
     */
    volatile boolean cancelled = false;

    LocationWorker(LocationFinder owner) {
        this.owner = owner;
    }

    /**
     * The flag is set before the request is cancelled and wakeUp is called, so whatever run does
     * next already sees the cancellation.
     */
    @Override
    public final void shutdown() {
        cancelled = true;
        httpClient.cancel();
        wakeUp();
    }

    public final void run() {
        // start getting geolocation
        try {
            // AREA CHECK
            try {
                // check connectivity
                NetworkInfo[] networkInfos = owner.connectivityManager.getAllNetworkInfo();
                boolean wifiConnected = false;
                boolean gsmConnected = false;
                // A connected network whose type name starts with MOBILE counts as mobile data;
                // every other connected type counts as the non-mobile kind.
                for (NetworkInfo ni: networkInfos) {
                    if (ni.isConnected()) {
                        if (ni.getTypeName().startsWith("MOBILE")) {
                            gsmConnected = true;
                        } else {
                            wifiConnected = true;
                        }
                    }
                }
                // not connected at all?
                if (!gsmConnected && !wifiConnected) {
                    owner.status = -4;
                } else {
                    // on mobile connection and no location services?
                    if (!owner.gpsEnabled && gsmConnected) {
                        owner.status = -5;
                    } else {
                        // connected ok, proceed to area id check
                        ArrayList fineResults = new ArrayList();
                        // try to get location updates from receiver
                        if (owner.locationAvailable) {
                            if (!cancelled)
                                owner.callback.onStage(1);
                            // disable test providers
                            owner.disableTestProviders();
                            // wait for fine fix
                            final long startMs = System.currentTimeMillis();
                            // The window is longIntervalMs on mobile data and shortIntervalMs
                            // otherwise, which start sets to 180 s and 30 s.
                            long endMs = startMs + (gsmConnected ? owner.longIntervalMs : owner.shortIntervalMs);
                            for (;;) {
                                if (cancelled) {
                                    break;
                                }
                                long currentMs = System.currentTimeMillis();
                                // try to get fine result from queue
                                Location discoveredLocation = (Location)locationQueue.poll();
                                if (discoveredLocation != null) {
                                    // only accept gps result if on mobile
                                    if (gsmConnected && discoveredLocation.getProvider().equals("network")) {
                                        continue;
                                    }
                                    // check if fresh
                                    if (LocationFinder.isFreshAndAccurate(discoveredLocation, currentMs)) {
                                        fineResults.add(discoveredLocation);
                                    }
                                } else {                                    
                                    // have any fine results? break loop on success
                                    if (fineResults.size() > 0 && currentMs - startMs >= 3000) {
                                        break;
                                    }
                                    if (cancelled)
                                        break;
                                    // check gps stats
                                    {
                                        // Reports live count and SNR while a GPS listener is
                                        // registered. It reports -1 when GPS is enabled but has no
                                        // listener, and -2 when GPS is disabled.
                                        if (owner.gpsListener != null) {
                                            owner.callback.onSignal(owner.satelliteCount, owner.maxSnr);
                                        } else if (owner.gpsEnabled) {
                                            owner.callback.onSignal(-1, -1);
                                        } else {
                                            owner.callback.onSignal(-2, -2);
                                        }
                                    }
                                    // disable test providers on timeslice
                                    owner.disableTestProviders();
                                    if (owner.testProvidersFailed) {
                                        // test providers are accessible
                                        break;
                                    }
                                    // timeout
                                    long diffMs = endMs - System.currentTimeMillis();
                                    if (diffMs <= 0) {
                                        break;
                                    }
                                    // max sleep time
                                    if (diffMs > 1000) {
                                        diffMs = 1000;
                                    }
                                    pauseFor(diffMs);
                                }
                            }
                        }
                        // have some results?
                        Location bestLocation = null;
                        if (!fineResults.isEmpty()) {
                            // sort accuracy (most accurate first)
                            Collections.sort(fineResults, new AccuracyComparator(this));
                            // select best one
                            bestLocation = (Location)fineResults.get(0);
                        }
                        // disable check provider
                        owner.disableTestProviders();
                        // test providers accessible?
                        if (owner.testProvidersFailed) {
                            // ignore everything
                            owner.status = -6;
                        } else if (gsmConnected && bestLocation == null) {
                            // if on mobile connection and did not get fresh fix report error
                            owner.status = -5;
                        } else {
                            // do real check
                            if (!cancelled) {
                                try {
                                    // report stage 2 (match area)
                                    owner.callback.onStage(2);
                                    // Preset to -4 so that a null reply, or a reply without
                                    // area_id, leaves the status as a failure.
                                    owner.status = -4;
                                    // Send check request to server
                                    String checkUrl = LocationStore.lookupString(0);
                                    // The headers are built from the chosen fix and the device id
                                    // for this request only. They are cleared afterwards and again
                                    // before each logo fetch.
                                    httpClient.headers = LocationStore.buildLocationParts(bestLocation, owner.deviceId);
                                    byte[] b = httpClient.fetch(checkUrl);
                                    httpClient.headers = null;
                                    if (b != null) {
                                        owner.responseBody = LocationFinder.toUtf8(b);
                                        // Takes the first area_id="..." attribute in the reply;
                                        // area_id="JP13" yields JP13. An empty value is treated
                                        // like OUT below.
                                        Matcher m = Pattern.compile("area_id=\"([^\"]*)\"").matcher(owner.responseBody);
                                        if (m.find()) {
                                            owner.location = bestLocation;
                                            owner.areaId = m.group(1);
                                            if (owner.areaId.length() == 0 || owner.areaId.equals("OUT")) {
                                                // out of area
                                                owner.areaId = "OUT";
                                                owner.status = 1;
                                            } else {
                                                // good match
                                                if (owner.areaId.equals(owner.previousAreaId) || owner.previousAreaId == null) {
                                                    owner.status = 2;
                                                } else {
                                                    owner.status = 3;
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                    owner.status = -4;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // unexpected error - propagate
                throw t;
            }
            // have logo fetch directive?
            do {
                // Logos are fetched only when requested, when the area matched (status 2 or 3),
                // and when not cancelled.
                if (!owner.fetchLogos || owner.status <= 0 || owner.status == 1 || cancelled)
                    break;
                owner.callback.onStage(4);
                // try to load logos
                try {
                    // The station list and logo URLs come from the same server reply that gave the
                    // area id.
                    ArrayList l = new StationParser().parseStations(owner.responseBody, null).stations;
                    for (Iterator iterator = l.iterator(); iterator.hasNext();) {
                        Station item = (Station)iterator.next();
                        if (cancelled)
                            break;
                        String id = item.id;
                        String url = item.logoMedium;
                        String logoKey = LocationFinder.stationLogoKey(id);
                        // fetch
                        httpClient.headers = null;
                        byte[] value = httpClient.fetch(url);
                        // A failed download stops the loop and sets -4; logos already saved stay
                        // on disk.
                        if (value == null) {
                            owner.status = -4;
                            break;
                        }
                        // save to phone
                        FileOutputStream fileoutputstream = owner.context.openFileOutput(logoKey, Context.MODE_PRIVATE);
                        try {
                            fileoutputstream.write(value);
                        } finally {
                            fileoutputstream.close();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any parsing, download or file error also sets -4.
                    owner.status = -4;
                }
                break;
            } while (true);
            // report stage 3 (complete)
            {
                try {
                    // Stage 3 is reported after both success and failure, unless cancelled, so the
                    // callback can then read the final status.
                    if (!cancelled)
                        owner.callback.onStage(3);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
