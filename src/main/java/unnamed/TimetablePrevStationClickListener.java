/*
 * Back station button of the timetable list; it keeps the TimetableListGui and leaves the choice
 * of the previous station entirely to that screen.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetablePrevStationClickListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetablePrevStationClickListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Calls selectPrevStation on the timetable screen; the clicked view is ignored.
        this.gui.selectPrevStation();
    }

}
