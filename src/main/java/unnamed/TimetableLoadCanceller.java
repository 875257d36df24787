/*
 * Lets the timetable task's HTTP loader poll for cancellation by returning that task's cancelled
 * flag.
 */
package unnamed;

import jp.solvolor.gui.main.TimetableListGui;

final class TimetableLoadCanceller implements Cancellable {
    private TimetableLoadTask owner;
    
    TimetableLoadCanceller(TimetableLoadTask owner, TimetableListGui gui) {
        this.owner = owner;
    }

    public final boolean isCancelled() {
        return owner.cancelled;
    }
}
