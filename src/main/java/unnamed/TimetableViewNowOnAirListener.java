/*
 * Broadcast list button of the timetable view; the areaId write must come before launchScreen, so
 * the controller's field is current when the next screen starts.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewNowOnAirListener implements View.OnClickListener {
    private TimetableViewGui gui;
    
    public TimetableViewNowOnAirListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Takes the current area id into the controller before opening the broadcast list
        // (screen 1).
        this.gui.controller.areaId = this.gui.controller.getAreaId();
        this.gui.controller.launchScreen(1);
    }
}
