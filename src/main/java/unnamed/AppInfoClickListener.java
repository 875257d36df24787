/*
 * Opens screen 4, which createScreenIntent maps to ApplicationInfoGui, through the list screen's
 * PlaybackController each time its view is clicked.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class AppInfoClickListener implements View.OnClickListener {
    private SolvolorBroadcastListGui gui;

    public AppInfoClickListener(SolvolorBroadcastListGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        gui.controller.launchScreen(4);
    }
}
