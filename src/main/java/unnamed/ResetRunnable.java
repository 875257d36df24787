/*
 * Carries PlaybackController.resetTimer onto the main thread; onStage posts it after a lookup
 * reaches stage 3.
 */
package unnamed;

final class ResetRunnable implements Runnable {
    private PlaybackController controller;

    ResetRunnable(PlaybackController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.resetTimer();
    }
}
