/*
 * Memo button of the station select screen; it keeps the GUI and calls isFilterActive at click
 * time, so the outcome depends on that screen's current state.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.BroadcastingStationSelectGui;

public final class StationSelectMemoListener implements View.OnClickListener {

    private BroadcastingStationSelectGui gui;

    public StationSelectMemoListener(BroadcastingStationSelectGui gui) {
        super();
        this.gui=gui;
    }

    @Override
    public final void onClick(View arg0) {
        // Opens the memo screen (screen 3) only while the filter is active; otherwise the click is
        // ignored.
        if (gui.isFilterActive()) {
            gui.controller.launchScreen(3);
        }
    }

}
