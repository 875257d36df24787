/*
 * Forwards clicks on the broadcast list's banner to its screen and keeps the GUI reference given
 * at construction, so all link handling stays in SolvolorBroadcastListGui.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class BannerClickListener implements View.OnClickListener {
    private SolvolorBroadcastListGui gui;

    public BannerClickListener(SolvolorBroadcastListGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Delegates to the gui, which opens the banner link.
        gui.openBannerLink();
    }
}
