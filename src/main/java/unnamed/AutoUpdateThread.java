/*
 * Runs a background loop that keeps the broadcast list screen fresh and posts each fetched result
 * to the screen's handler as a task. Each pass checks three expiry times kept on the gui in a
 * fixed priority: feed list every 120 s, banner every 30 s, programme info every 5 s. Only the
 * first due one runs in a pass. When none is due, queued logs are flushed, and if nothing was
 * flushed the thread pauses for one second. shutdown sets stopped, cancels the shared loader and
 * calls wakeUp, and the posted tasks check stopped again before touching the screen.
 */
package unnamed;

import java.util.ArrayList;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class AutoUpdateThread extends StoppableThread {
    final SolvolorBroadcastListGui gui;
    public volatile boolean stopped = false;
    private HttpLoader loader = new HttpLoader(10000, 10, "ui_data", new AutoUpdateCanceller(this));

    public AutoUpdateThread(SolvolorBroadcastListGui gui) {
        this.gui = gui;
    }

    @Override
    public final void shutdown() {
        stopped = true;
        loader.cancel();
        wakeUp();
    }

    public final void run() {
        long currentTime;
        
        while(!this.stopped) {
            currentTime = System.currentTimeMillis();
            
            if(currentTime >= this.gui.feedExpireTime) {
                // The expiry moves forward before the fetch starts, so the next feed fetch is due
                // 120 s after this one began, however long the fetch takes.
                this.gui.feedExpireTime = currentTime + 120000L;
                ArrayList feedList = this.gui.fetchTopics(currentTime, this.loader, this.gui.controller.stationId);
                this.gui.handler.post(new ListUpdateTask(this, feedList));
            } else if(currentTime >= this.gui.topicsExpireTime) {
                this.gui.topicsExpireTime = currentTime + 30000L;
                SolvolorXmlParser banner = this.gui.pickBanner(this.loader, this.gui.controller.areaId);
                this.gui.handler.post(new ItemUpdateTask(this, banner));
            } else if(currentTime >= this.gui.epgExpireTime) {
                this.gui.epgExpireTime = currentTime + 5000L;
                String epgInfo = this.gui.fetchEpgProgram(currentTime, this.loader, this.gui.controller.stationId, this.gui.controller.areaId);
                this.gui.handler.post(new TextUpdateTask(this, epgInfo));
            } else {
                boolean flushed = this.gui.flushLogQueue(loader);
                if(!flushed) {
                    this.pauseFor(1000L);
                }
            }
        }
    }
}
