/*
 * Connects one screen, fixed by the screen id given at construction, to the shared preferences
 * file, the player service and a repeating station-list refresh. loadPreferences fills areaId,
 * nextUpdateTime and the ordered station list from numbered preference keys, which updateStations
 * writes from a lookup response. createScreenIntent carries prev_screen_id, want_play and
 * station_id between screens, and the constructor reads them back. The refresh cycle starts in
 * startUpdate; on stage 3 onStage posts resetTimer, which schedules nextUpdateTime. TimerThread
 * posts fireTimer when that time passes, and fireTimer starts a new LocationFinder with this
 * controller as its callback. The active flag gates each step.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import jp.solvolor.gui.main.ApplicationInfoGui;
import jp.solvolor.gui.main.BroadcastingStationSelectGui;
import jp.solvolor.gui.main.BuffertimeChangeGui;
import jp.solvolor.gui.main.MemoGui;
import jp.solvolor.gui.main.OfftimerPropertieGui;
import jp.solvolor.gui.main.R;
import jp.solvolor.gui.main.SolvolorBroadcastListGui;
import jp.solvolor.gui.main.StartSolvolorGui;
import jp.solvolor.gui.main.TimetableListGui;
import jp.solvolor.gui.main.TimetableViewGui;

public final class PlaybackController implements LocationCallback {
    /**
     * The screen this controller serves, set by the constructor; it supplies the context, main
     * looper, window and preferences used throughout.
     */
    public Activity activity;
    /**
     * Current station, seeded from the station_id extra. startPlayer saves it as the last played
     * station, and updateStations may replace it with the fetched list's spelling.
     */
    public String stationId;
    /**
     * Set from the want_play extra, or by updateStations when the saved station appears in a fresh
     * list; createScreenIntent passes it on only when true.
     */
    public boolean wantPlay = false;
    /**
     * Station id to display name, rebuilt by loadPreferences; with duplicate ids, the later name
     * wins.
     */
    private HashMap stationNames;
    /**
     * Station ids in stored order, used for next/previous wraparound and lookup by index.
     */
    private ArrayList stationIds;
    public String areaId;
    /**
     * The running lookup; updateStations and resetTimer read its responseBody, status, areaId,
     * location and deviceId.
     */
    private LocationFinder updateTask = null;
    /**
     * Screen id given at construction; it decides Back-key handling and is sent on as
     * prev_screen_id.
     */
    private int currentScreenId;
    private TimerThread timerThread;
    /**
     * Preference key names come from LocationStore.lookupString by index.
     */
    public static final String offtimerKey = LocationStore.lookupString(25);
    private static final String stationIdKey = LocationStore.lookupString(19);
    private static final String stationCountKey = LocationStore.lookupString(21);
    private static final String stationIdPrefixKey = LocationStore.lookupString(22);
    private static final String stationNamePrefixKey = LocationStore.lookupString(23);
    public static final String bufferDurationKey = LocationStore.lookupString(24);
    public static final String updateTimeKey = LocationStore.lookupString(26);
    /**
     * Epoch millis of the next scheduled refresh. 0 means none: TimerThread never fires, and
     * startUpdate(null) finishes the activity.
     */
    long nextUpdateTime;
    /**
     * Key codes whose first down event onKeyDown accepted and that have not yet been released.
     */
    private HashSet pressedKeys = new HashSet();
    /**
     * Time of the last accepted Menu release, used for the one-second gap in onKeyUp.
     */
    private long lastMenuPressTime = 0;
    private static Logger logger = new Logger(LocationStore.lookupString(9));
	public static final String pendingStopKey = LocationStore.lookupString(27);

    static {
        LocationStore.lookupString(20);
    }

    /**
     * True from startUpdate until cancelUpdate; onStage, fireTimer and resetTimer do nothing while
     * it is false.
     */
    private boolean active = false;

    /**
     * Hands one fresh map to ProgramUtils.loadBitmap once per station id, together with that id's
     * logo key from LocationFinder.stationLogoKey, and returns the map. An empty station list
     * gives an empty map.
     */
    public final HashMap buildStationMap() {
        HashMap map = new HashMap();
        Iterator iter = stationIds.iterator();
        while (iter.hasNext()) {
            String id = (String)iter.next();
            String logoKey = LocationFinder.stationLogoKey(id);
            ProgramUtils.loadBitmap(null, map, activity, id, logoKey, null);
        }
        return map;
    }

    public final SharedPreferences getPrefs() {
        // Every screen shares this one file by name.
        return activity.getSharedPreferences("solvolor.pref", Context.MODE_PRIVATE);
    }

    /**
     * Each call opens a new editor, so its writes take effect only when that same editor is
     * committed.
     */
    public final SharedPreferences.Editor editPrefs() {
        return getPrefs().edit();
    }

    /**
     * Callback from the LocationFinder started by fireTimer. Only stage 3 while active does
     * anything: it posts resetTimer to the main thread, where the preference writes and timer
     * restart happen.
     */
    @Override
    public final void onStage(int n) {
        try {
            if (n == 3 && active) {
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(new ResetRunnable(this));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSignal(int sig, int flg) {
    }

    /**
     * Reads back the station_id and want_play extras that createScreenIntent writes, then loads
     * preferences. A null intent leaves stationId null and wantPlay false. An exception is printed
     * and leaves later fields unset.
     */
    public PlaybackController(Activity activity, Intent intent, int screenId) {
        try {
            this.currentScreenId = screenId;
            this.activity = activity;
            if (intent != null) {
                intent.getIntExtra("prev_screen_id", 0);
                this.stationId = intent.getStringExtra("station_id");
                this.wantPlay = intent.getBooleanExtra("want_play", false);
            }
            loadPreferences();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void startActivityIntent(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any timer or lookup, reloads preferences, then takes one of three paths. With a
     * callback, it clears nextUpdateTime and starts a fresh lookup. With no callback and
     * nextUpdateTime 0, it finishes the activity. Otherwise it starts a TimerThread that waits for
     * nextUpdateTime.
     */
    public final void startUpdate(LocationCallback callback) {
        try {
            cancelUpdate();
            loadPreferences();
            if (callback != null) {
                nextUpdateTime = 0;
                updateTask = new LocationFinder();
                updateTask.start(activity, callback, areaId, true, 30000, 180000);
            } else if (nextUpdateTime == 0) {
                activity.finish();
            } else {
                timerThread = new TimerThread(this);
                timerThread.start();
            }
        } catch (Throwable x) {
            x.printStackTrace();
        }
        // Set last, even after an exception, because cancelUpdate cleared it at the start.
        active = true;
    }

    /**
     * Passes longDuration through to CancelChecker.showIconToast, together with the app's padded
     * icon drawable.
     */
    public final void showToast(boolean longDuration, String text) {
        CancelChecker.showIconToast(activity, text, longDuration, R.drawable.icon_padding, 16);
    }

    public final boolean onKeyDown(int code, KeyEvent event) {
        // Acts only on the first down event (repeat 0). Auto-repeats fall through and return
        // false.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            try {
                switch (code) {
                // Menu is only recorded here; onKeyUp toggles playback when the key is released.
                case KeyEvent.KEYCODE_MENU:
                    {
                        pressedKeys.add(Integer.valueOf(code));
                        return true;
                    }
                case KeyEvent.KEYCODE_BACK:
                    {
                        // On screens 5, 6, 7 and 9, Back returns false and is not recorded, so
                        // onKeyUp ignores its release and no exit dialog appears.
                        switch (currentScreenId) {
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                            {
                                return false;
                            }
                        default:
                            break;
                        }
                        pressedKeys.add(Integer.valueOf(code));
                        return true;
                    }
                default:
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds an explicit intent for screen ids 1 to 9. It carries the current screen as
     * prev_screen_id, want_play only when true, and station_id only when set. Any exception here
     * returns null instead.
     */
    public final Intent createScreenIntent(int screenId) {
        Intent intent = null;
        try {
            intent = new Intent();
            intent.putExtra("prev_screen_id", currentScreenId);
            if (wantPlay) {
                intent.putExtra("want_play", true);
            }
            if (stationId != null) {
                intent.putExtra("station_id", stationId);
            }
            Class clazz = null;
            switch (screenId) {
            case 1:
                clazz = SolvolorBroadcastListGui.class;
                break;
            case 2:
                clazz = TimetableListGui.class;
                break;
            case 3:
                clazz = MemoGui.class;
                break;
            case 4:
                clazz = ApplicationInfoGui.class;
                break;
            case 5:
                clazz = TimetableViewGui.class;
                break;
            case 6:
                clazz = BuffertimeChangeGui.class;
                break;
            case 7:
                clazz = OfftimerPropertieGui.class;
                break;
            case 8:
                clazz = BroadcastingStationSelectGui.class;
                break;
            case 9:
                clazz = StartSolvolorGui.class;
                break;
            }
            intent.setComponent(new ComponentName(activity, clazz));
            // An existing instance is brought forward instead of stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } catch (Throwable e) {
            e.printStackTrace();
            intent = null;
        }
        return intent;
    }

    public final ArrayList getStationIds() {
        return stationIds;
    }

    public final String getAreaId() {
        return areaId;
    }

    /**
     * Combines createScreenIntent and startActivityIntent, so failures in either are printed
     * rather than thrown.
     */
    public final void launchScreen(int screenId) {
        startActivityIntent(createScreenIntent(screenId));
    }

    /**
     * Each call swaps in new station collections instead of clearing the old ones, so a list
     * returned earlier by getStationIds keeps its old contents. Entries come from numbered keys.
     * For example, a count of 2 reads stationIdPrefixKey + "0" and + "1", and likewise for names.
     * A missing id or name reads as the empty string.
     */
    public final void loadPreferences() {
        SharedPreferences prefs = getPrefs();
        this.areaId = LocationStore.readEncryptedPref(prefs);
        nextUpdateTime = prefs.getLong(updateTimeKey, 0);
        int stationCount = prefs.getInt(stationCountKey, 0);
        ArrayList sids = new ArrayList();
        HashMap snames = new HashMap();
        stationIds = sids;
        stationNames = snames;
        for (int i = 0; i < stationCount; i++) {
            String sid = prefs.getString(stationIdPrefixKey + i, "");
            String sname = prefs.getString(stationNamePrefixKey + i, "");
            sids.add(sid);
            snames.put(sid, sname);
        }
    }

    /**
     * Wraps past the last station to the first. A stationId not in the list gives indexOf -1, so
     * index 0. E.g. size 3 with the current station at 2: index 3 resets to 0. The list must be
     * non-empty, or get throws.
     */
    public final String getNextStationId() {
        int stationIndex = stationIds.indexOf(stationId) + 1;
        if (stationIndex >= stationIds.size()) {
            stationIndex = 0;
        }
        return (String)stationIds.get(stationIndex);
    }

    public final String getStationName(String stationId) {
        return (String)stationNames.get(stationId);
    }

    /**
     * Wraps from the first station to the last. A station not in the list also gives the last.
     * E.g. size 3, current at 0 or missing: 2.
     */
    public final String getPrevStationId() {
        int stationIndex = stationIds.indexOf(stationId) - 1;
        if (stationIndex < 0) {
            stationIndex = stationIds.size() - 1;
        }
        return (String)stationIds.get(stationIndex);
    }

    /**
     * Throws IndexOutOfBoundsException for n outside the stored list.
     */
    public final String getStationIdAt(int n) {
        return (String)stationIds.get(n);
    }

    /**
     * Acts only on a key that onKeyDown recorded, and removes it so a repeated release does
     * nothing. Back posts the exit dialog to the main thread. Menu, except on screen 9, toggles
     * the player at most once per second.
     */
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        int action = event.getAction();
        try {
            // The key must have been recorded by onKeyDown.
            if (action == KeyEvent.ACTION_UP && pressedKeys.contains(Integer.valueOf(keyCode))) {
                pressedKeys.remove(Integer.valueOf(keyCode));
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    {
                        Handler handler = new Handler(activity.getMainLooper());
                        handler.post(new ExitDialogTask(this));
                        break;
                    }
                case KeyEvent.KEYCODE_MENU:
                    {
                        if (currentScreenId != 9) {
                            long current = System.currentTimeMillis();
                            long timeBetweenPressesMillis = current - lastMenuPressTime;
                            // E.g. releases at 10000 and 10600 ms: the gap of 600 is under 1000,
                            // so the second release is ignored and lastMenuPressTime stays 10000.
                            // The first release always passes, since lastMenuPressTime starts at
                            // 0.
                            if (timeBetweenPressesMillis >= 1000) {
                                lastMenuPressTime = current;
                                if (isPlayerRunning()) {
                                    stopPlayer();
                                } else {
                                    startPlayer();
                                }
                            }
                        }
                        break;
                    }
                default:
                    break;
                }
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns the running lookup's response into stored station entries. It returns false and
     * commits nothing when there is no lookup, when parsing throws, or when the parsed list is
     * empty.
     */
    public final boolean updateStations() {
        boolean result = false;
        try {
            SharedPreferences prefs = getPrefs();
            String savedStationId = stationId;
            // An unset current station falls back to the last station saved by startPlayer.
            if (stationId == null || stationId.length() <= 0) {
                savedStationId = prefs.getString(stationIdKey, "");
            }
            SharedPreferences.Editor editor = prefs.edit();
            String xml = updateTask.responseBody;
            ArrayList sl = new StationParser().parseStations(xml, null).stations;
            if (!(sl.size() == 0))
            {
                // These local lists only feed the numbered keys below; the fields of the same
                // names are not changed.
                ArrayList stationIds = new ArrayList();
                ArrayList stationNames = new ArrayList();
                int size = sl.size();
                editor.putInt(stationCountKey, size);
                int index = 0;
                Iterator iter = sl.iterator();
                while (iter.hasNext()) {
                    Station station = (Station)iter.next();
                    stationIds.add(station.id);
                    stationNames.add(station.name);
                    editor.putString(stationIdPrefixKey + index, (String)stationIds.get(index));
                    editor.putString(stationNamePrefixKey + index, (String)stationNames.get(index));
                    index += 1;
                }
                LocationStore.writeEncryptedPref(editor, updateTask.areaId);
                // Schedules the next refresh one hour (3600000 ms) after this write.
                long updateTime = System.currentTimeMillis() + 3600000;
                editor.putLong(updateTimeKey, updateTime);
                LocationStore.saveLocation(activity, updateTask.location, updateTask.deviceId);
                // getInt throws only when the stored value has another type, so a wrong-typed
                // buffer or off-timer value is replaced with its default. An absent key is left
                // absent.
                try {
                    prefs.getInt(bufferDurationKey, 15);
                }
                catch (Throwable e) {
                    editor.putInt(bufferDurationKey, 15);
                }
                try {
                    prefs.getInt(offtimerKey, 0);
                }
                catch (Throwable e) {
                    editor.putInt(offtimerKey, 0);
                }
                // A case-insensitive match in the new list resumes that station: wantPlay turns
                // on, and stationId takes the list's spelling.
                if (savedStationId != null) {
                    iter = sl.iterator();
                    while (iter.hasNext()) {
                        Station station = (Station)iter.next();
                        if (savedStationId.equalsIgnoreCase(station.id)) {
                            wantPlay = true;
                            stationId = station.id;
                            break;
                        }
                    }
                }
                // The in-memory station list is not updated here; the next loadPreferences reads
                // what this commit stores.
                editor.commit();
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Runs on the main thread through TimerFireRunnable. It starts a new lookup with this
     * controller as callback, so that lookup's stage 3 leads back to resetTimer.
     */
    public final void fireTimer() {
        try {
            if (active) {
                this.updateTask = new LocationFinder();
                this.updateTask.start(this.activity, this, areaId, false, 30000, 180000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits for the timer thread to end before stopping the lookup. It clears active even if
     * either step throws.
     */
    public final void cancelUpdate() {
        try {
            if (timerThread != null) {
                timerThread.stopAndAwait(logger, "timer thread");
            }
            if (updateTask != null) {
                updateTask.stop();
                updateTask = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        active = false;
    }

    public final LocationFinder getUpdateTask() {
        return updateTask;
    }

    /**
     * Schedules the next refresh from the finished lookup's status. Status 2 saves the location
     * and keeps now + 1 hour. Status 1 or 3 clears the schedule to 0. Any other status keeps the
     * hour.
     */
    final void resetTimer() {
        try {
            if (active && updateTask != null) {
                LocationFinder u = updateTask;
                SharedPreferences.Editor editor = editPrefs();
                int updateInterval = 3600000;
                nextUpdateTime = System.currentTimeMillis() + updateInterval;
                switch (u.status) {
                case 2:
                    {
                        LocationStore.saveLocation(activity, u.location, u.deviceId);
                        break;
                    }
                case 1:
                case 3:
                    {
                        nextUpdateTime = 0;
                        break;
                    }
                }
                // This is committed before startUpdate(null) because that call's loadPreferences
                // re-reads nextUpdateTime. A 0 then finishes the activity; any other value starts
                // a TimerThread.
                editor.putLong(updateTimeKey, nextUpdateTime);
                editor.commit();
                startUpdate(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the pending-stop marker that the exit dialog stores as 1: it returns true once and
     * resets the marker to 0. A missing key reads -1 and returns false.
     */
    public final boolean clearOffTimerFlag() {
        boolean result = false;
        SharedPreferences prefs = getPrefs();
        long ts = prefs.getLong(pendingStopKey, -1);
        if (ts > 0) {
            SharedPreferences.Editor editor = editPrefs();
            editor.putLong(pendingStopKey, 0);
            editor.commit();
            result = true;
        }
        return result;
    }

    /**
     * Empty string when startPlayer has never saved a station.
     */
    public final String getSavedStationId() {
        return getPrefs().getString(stationIdKey, "");
    }

    /**
     * True only when the player service reports running and the station last started by
     * startPlayer equals the current one; the comparison is case-sensitive.
     */
    public final boolean isPlayingCurrentStation() {
        return stationId != null && isPlayerRunning() && stationId.equals(getSavedStationId());
    }

    /**
     * Reads the sticky SolvolorPlayerService.State broadcast without registering a receiver. No
     * broadcast yet, or no state extra, counts as not running.
     */
    public final boolean isPlayerRunning() {
        boolean result = false;
        IntentFilter filter = new IntentFilter("SolvolorPlayerService.State");
        Intent intent = activity.registerReceiver(null, filter);
        if (intent != null) {
            result = intent.getBooleanExtra("state", false);
        }
        return result;
    }

    /**
     * Asks the service to stop, then blocks the calling thread. It polls isPlayerRunning every 333
     * ms until the player reports stopped or about 2000 ms have passed.
     */
    public final void stopPlayer() {
        try {
            Intent intent = new Intent();
            intent.setClassName("jp.solvolor.gui.main", "jp.solvolor.service.PlayerService");
            activity.stopService(intent);
            long deadline = System.currentTimeMillis() + 2000;
            while (isPlayerRunning() && System.currentTimeMillis() < deadline) {
                Thread.sleep(333);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves stationId as the last played station before starting the service, so
     * isPlayingCurrentStation matches it afterward.
     */
    public final void startPlayer() {
        try {
            Intent intent = new Intent();
            SharedPreferences prefs = getPrefs();
            intent.setClassName("jp.solvolor.gui.main", "jp.solvolor.service.PlayerService");
            intent.putExtra("station-id", stationId);
            intent.putExtra("station-name", getStationName(stationId));
            intent.putExtra("extra_header", LocationStore.loadLocation(activity));
            intent.putExtra("buffer_duration", prefs.getInt(bufferDurationKey, 15));
            int offTimerMillis = prefs.getInt(offtimerKey, 0);
            // A non-positive off-timer means no stop time and is sent as Long.MAX_VALUE. Otherwise
            // the stop time counts from now; e.g. 1800000 gives now plus 30 minutes.
            if (offTimerMillis <= 0) {
                intent.putExtra("offtimer_epoch", Long.MAX_VALUE);
            } else {
                intent.putExtra("offtimer_epoch", System.currentTimeMillis() + offTimerMillis);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(stationIdKey, stationId);
            editor.commit();
            activity.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void readDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

}
