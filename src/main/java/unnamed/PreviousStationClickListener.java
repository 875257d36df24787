/*
 * Forwards every click on its view to switchToPrevStation on the broadcast list screen given at
 * construction, keeping no state of its own.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class PreviousStationClickListener implements View.OnClickListener {
    private SolvolorBroadcastListGui gui;

    public PreviousStationClickListener(SolvolorBroadcastListGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        gui.switchToPrevStation();
    }
}
