/*
 * Opens screen 2, which createScreenIntent maps to TimetableListGui, through the list screen's
 * PlaybackController each time its view is clicked.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class TimetableListClickListener implements View.OnClickListener {
    private SolvolorBroadcastListGui gui;

    public TimetableListClickListener(SolvolorBroadcastListGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        gui.controller.launchScreen(2);
    }
}
