/*
 * Runs the controller's fireTimer on the main looper thread after TimerThread posts it.
 */
package unnamed;

final class TimerFireRunnable implements Runnable {
    private TimerThread timer;

    TimerFireRunnable(TimerThread timer) {
        super();
        this.timer = timer;
    }

    @Override
    public final void run() {
        timer.controller.fireTimer();
    }
}
