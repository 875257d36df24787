/*
 * Broadcast list button of the timetable list; the order matters, because areaId must be written
 * before launchScreen reads the controller's state.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableNowOnAirClickListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetableNowOnAirClickListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Refreshes the controller's area id from the current area before opening the broadcast
        // list (screen 1).
        this.gui.controller.areaId = this.gui.controller.getAreaId();
        this.gui.controller.launchScreen(1);
    }
}
