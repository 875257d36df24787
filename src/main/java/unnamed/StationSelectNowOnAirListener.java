/*
 * Broadcast list button of the station select screen; BottomButtonsTest shows this screen's
 * buttons start nothing when it was opened without a station_id.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.BroadcastingStationSelectGui;

public final class StationSelectNowOnAirListener implements View.OnClickListener {

	private BroadcastingStationSelectGui gui;

	public StationSelectNowOnAirListener(BroadcastingStationSelectGui gui) {
		this.gui = gui;
	}
	
	@Override
	public final void onClick(View view) {
		// Opens the broadcast list (screen 1) only while the filter is active; otherwise the click
		// is ignored.
		if (this.gui.isFilterActive()) {
			this.gui.controller.launchScreen(1);
		}
	}
}
