package unnamed;

import android.view.View;

import jp.solvolor.gui.main.BroadcastingStationSelectGui;

public final class StationSelectClickListener implements View.OnClickListener {

	private BroadcastingStationSelectGui gui;

	public StationSelectClickListener(BroadcastingStationSelectGui gui) {
		this.gui = gui;
	}
	
	@Override
	public final void onClick(View view) {
		// Clicks change the mode only while the filter is active. Otherwise they do nothing.
		if (this.gui.isFilterActive()) {
			this.gui.controller.launchScreen(1);
		}
	}
}
