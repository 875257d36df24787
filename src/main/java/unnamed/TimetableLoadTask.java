/*
 * Fetches one station's timetable for a day on its own thread and posts the raw result as a
 * TimetableResultTask. shutdown sets cancelled, cancels the loader and calls wakeUp. The result
 * task then checks cancelled before touching the screen.
 */
package unnamed;

import android.os.Handler;

import jp.solvolor.gui.main.TimetableListGui;

/**
 * One-shot fetch of a station's timetable for a day; the result is posted even after cancel.
 */
public final class TimetableLoadTask extends StoppableThread {
    volatile boolean cancelled;
    final TimetableListGui gui;
    private String key;
    private String day;
    private Handler handler;
    private HttpLoader loader;
    
    public TimetableLoadTask(TimetableListGui gui, String key, String day) {
        this.gui = gui;
        this.key = key;
        this.day = day;
        // Because the handler is bound to the main looper, the result posted from run executes on
        // the UI thread.
        this.handler = new Handler(gui.getMainLooper());
        this.loader = new HttpLoader(10000, 10, "ui_data", new TimetableLoadCanceller(this, gui));
    }

    @Override
    public final void shutdown() {
        this.cancelled = true;
        this.loader.cancel();
        this.wakeUp();
    }

    public final void run() {
        String ret = this.gui.fetchEpg(this.loader, this.key, this.day);
        this.handler.post(new TimetableResultTask(this, ret));
    }
}
