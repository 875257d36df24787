/*
 * Maps a tapped row to a station id and stores it on the shared controller with wantPlay set. It
 * then switches to screen 1, after both fields have been written.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import jp.solvolor.gui.main.BroadcastingStationSelectGui;

public final class StationSelectItemClickListener extends NoOpItemClickListener {

    private BroadcastingStationSelectGui gui;

    public StationSelectItemClickListener(BroadcastingStationSelectGui gui) {
        super();
        this.gui=gui;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String sel = gui.controller.getStationIdAt(position);
        gui.controller.stationId = sel;
        gui.controller.wantPlay = true;
        gui.controller.launchScreen(1);
    }

}
