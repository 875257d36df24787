/*
 * Reports cancellation to the auto-update thread's HTTP loader by returning that thread's stopped
 * flag.
 */
package unnamed;

final class AutoUpdateCanceller implements Cancellable {
    private AutoUpdateThread owner;
    
    AutoUpdateCanceller(AutoUpdateThread owner) {
        this.owner = owner;
    }

    public final boolean isCancelled() {
        return owner.stopped;
    }
}
