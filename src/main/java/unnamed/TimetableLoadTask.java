package unnamed;

import android.os.Handler;

import jp.solvolor.gui.main.TimetableListGui;

/**
 * One-shot fetch of a station's timetable for a date; the result is posted even after cancel.
 */
public final class TimetableLoadTask extends StoppableThread {
    volatile boolean cancelled;
    final TimetableListGui gui;
    private String stationId;
    private String date;
    private Handler handler;
    private HttpLoader dataCache;
    
    public TimetableLoadTask(TimetableListGui gui, String stationId, String date) {
        this.gui = gui;
        this.stationId = stationId;
        this.date = date;
        // Main looper, so the result runs on the UI thread.
        this.handler = new Handler(gui.getMainLooper());
        this.dataCache = new HttpLoader(10000, 10, "ui_data", new TimetableLoadCanceller(this, gui));
    }

    @Override
    public final void shutdown() {
        this.cancelled = true;
        this.dataCache.cancel();
        this.wakeUp();
    }

    public final void run() {
        String ret = this.gui.fetchEpg(this.dataCache, this.stationId, this.date);
        this.handler.post(new TimetableResultTask(this, ret));
    }
}
