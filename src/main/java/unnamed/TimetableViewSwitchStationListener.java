/*
 * Station switch button of the timetable view; it changes only wantPlay before navigating and,
 * unlike this screen's memo button, leaves areaId untouched.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewSwitchStationListener implements View.OnClickListener {
    private TimetableViewGui gui;
    
    public TimetableViewSwitchStationListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Sets wantPlay before the broadcast list (screen 1) opens, so it plays this station.
        this.gui.controller.wantPlay = true;
        this.gui.controller.launchScreen(1);
    }
}
