/*
 * Timetable button of the station select screen; it keeps the GUI and calls isFilterActive at
 * click time, so the outcome tracks that screen's current state.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.BroadcastingStationSelectGui;

public final class StationSelectTimetableListener implements View.OnClickListener {

    private BroadcastingStationSelectGui gui;

    public StationSelectTimetableListener(BroadcastingStationSelectGui gui) {
        super();
        this.gui=gui;
    }

    @Override
    public final void onClick(View arg0) {
        // Opens the timetable (screen 2) only while the filter is active; otherwise the click is
        // ignored.
        if (gui.isFilterActive()) {
            gui.controller.launchScreen(2);
        }
    }

}
