/*
 * Opens screen 8, which createScreenIntent maps to BroadcastingStationSelectGui, through the list
 * screen's PlaybackController each time its view is clicked.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class BroadcastSelectClickListener implements View.OnClickListener {
    private SolvolorBroadcastListGui gui;

    public BroadcastSelectClickListener(SolvolorBroadcastListGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        gui.controller.launchScreen(8);
    }
}
