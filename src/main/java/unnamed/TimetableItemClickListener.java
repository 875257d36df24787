/*
 * Opens the programme detail screen when a timetable row is tapped, copying the item's station
 * name, start and end times, title, description and info into the intent extras. Rows whose title
 * matches either of two fixed status titles are ignored; one of them is the failure title that
 * TimetableResultTask sets.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableItemClickListener extends NoOpItemClickListener {
    private TimetableListGui gui;
    
    public TimetableItemClickListener(TimetableListGui gui) {
        this.gui = gui;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        TimetableItem item = (TimetableItem) listView.getItemAtPosition(position);
        
        // equals is called on item.title, so each tapped row needs a non-null title.
        if(!item.title.equals("番組表の取得に失敗しました") && !item.title.equals("データ取得中")) {
            // Programme fields go as extras on the intent from createScreenIntent(5).
            Intent intent = this.gui.controller.createScreenIntent(5);
            intent.putExtra("stationname", item.stationName);
            intent.putExtra("broadsttime", item.broadStartTime);
            intent.putExtra("broadedtime", item.broadEndTime);
            intent.putExtra("title", item.title);
            intent.putExtra("desc", item.description);
            intent.putExtra("info", item.info);
            this.gui.controller.startActivityIntent(intent);
        }
    }
}
