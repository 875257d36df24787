/*
 * Forward station button of the timetable list; it keeps the TimetableListGui and leaves the
 * choice of the next station entirely to that screen.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableNextStationClickListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetableNextStationClickListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Calls selectNextStation on the timetable screen; the clicked view is ignored.
        this.gui.selectNextStation();
    }

}
