/*
 * Polls once a second on its own thread. When the controller's nextUpdateTime falls between the
 * previous poll and this one, it posts TimerFireRunnable to the main looper. shutdown sets the
 * volatile flag that run's loop checks, then calls wakeUp.
 */
package unnamed;

import android.os.Handler;

final class TimerThread extends StoppableThread {

    private volatile boolean stopRequested;
    final PlaybackController controller;

    @Override
    public final void shutdown() {
        stopRequested = true;
        wakeUp();
    }

    TimerThread(PlaybackController controller) {
        super();
        stopRequested = false;
        this.controller = controller;
    }

    @Override
    public final void run() {
        long t0 = 0;
        while (!stopRequested) {
            long t1 = System.currentTimeMillis();
            // Fires once per crossing. t0 starts at 0, so a time already past fires on the first
            // poll. E.g. t0 = 4200, t1 = 5100 and nextUpdateTime = 5000 fires; the next poll has
            // t0 = 5100, so it does not repeat. A nextUpdateTime of 0 never fires.
            if ((t0 < controller.nextUpdateTime) && (controller.nextUpdateTime <= t1)) {
                Handler handler = new Handler(controller.activity.getMainLooper());
                handler.post(new TimerFireRunnable(this));
            }
            pauseFor(1000);
            t0 = t1;
        }
    }
}
