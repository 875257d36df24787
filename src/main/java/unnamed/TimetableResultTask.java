/*
 * Applies a timetable fetch result on the UI thread unless the load task was cancelled. A non-null
 * result is used as a key to look up cached programmes at the current time, and if any are found
 * they are shown. When the result is null or the cache has nothing, the list is cleared and
 * replaced by a single row carrying the failure title.
 */
package unnamed;

import java.util.ArrayList;

final class TimetableResultTask implements Runnable {
    private TimetableLoadTask owner;
    private String key;
    
    TimetableResultTask(TimetableLoadTask owner, String key) {
        this.owner = owner;
        this.key = key;
    }
    public final void run() {
        try {
            if(!owner.cancelled) {
                if(key != null) {
                    long timestamp = System.currentTimeMillis();
                    ArrayList cache = owner.gui.getCachedPrograms(key, timestamp);
                    if(cache != null) {
                        owner.gui.showPrograms(key, timestamp, cache);
                        return;
                    }
                }
                
                TimetableItem item = new TimetableItem();
                item.title = "番組表の取得に失敗しました";
                owner.gui.adapter.clear();
                owner.gui.adapter.add(item);
                owner.gui.adapter.notifyDataSetChanged();
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
