/*
 * Timetable button of the timetable view; it holds the TimetableViewGui and navigates through its
 * controller, which it reads at click time.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewTimetableListener implements View.OnClickListener {
    private TimetableViewGui gui;
    
    public TimetableViewTimetableListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Opens the timetable (screen 2) without refreshing the area id, unlike the memo and
        // application info listeners.
        this.gui.controller.launchScreen(2);
    }
}
