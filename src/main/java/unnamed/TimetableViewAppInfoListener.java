/*
 * Application info button of the timetable view; refreshing areaId from getAreaId before launching
 * means the field holds the current area when launchScreen runs.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewAppInfoListener implements View.OnClickListener {
    private TimetableViewGui gui;
    public TimetableViewAppInfoListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Copies the current area id into the controller, then opens the application info
        // (screen 4).
        this.gui.controller.areaId = this.gui.controller.getAreaId();
        this.gui.controller.launchScreen(4);
    }
}
