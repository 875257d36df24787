/*
 * Memo button of the timetable list; areaId is refreshed from getAreaId first, so the field is
 * current when launchScreen runs.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableMemoClickListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetableMemoClickListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Copies the current area id into the controller, then opens the memo screen (screen 3).
        this.gui.controller.areaId = this.gui.controller.getAreaId();
        this.gui.controller.launchScreen(3);
    }
}
