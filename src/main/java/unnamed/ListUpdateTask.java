/*
 * Delivers a fetched topic list to the screen's updateTopics on the handler's thread. It is
 * skipped once the auto-update thread has stopped, and throwables are only printed.
 */
package unnamed;

import java.util.ArrayList;

final class ListUpdateTask implements Runnable {
    private AutoUpdateThread owner;
    private ArrayList list;
    
    ListUpdateTask(AutoUpdateThread owner, ArrayList list) {
        this.owner = owner;
        this.list = list;
    }
    public final void run() {
        try {
            if(!owner.stopped) {
                owner.gui.updateTopics(list);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
