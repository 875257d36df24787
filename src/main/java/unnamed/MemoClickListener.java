/*
 * Opens screen 3, which createScreenIntent maps to MemoGui, through the list screen's
 * PlaybackController each time its view is clicked.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class MemoClickListener implements View.OnClickListener {
    private SolvolorBroadcastListGui gui;

    public MemoClickListener(SolvolorBroadcastListGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        gui.controller.launchScreen(3);
    }
}
