/*
 * Station switch button of the timetable list; only the wantPlay flag changes before navigation,
 * and areaId is left as it is, unlike the list's other buttons.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableSwitchStationListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetableSwitchStationListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public void onClick(View view) {
        // wantPlay is set before the broadcast list (screen 1) opens, so it plays this station.
        this.gui.controller.wantPlay = true;
        this.gui.controller.launchScreen(1);
    }

}
