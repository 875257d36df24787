/*
 * Click handler for the application info screen; it stores the GUI passed in and reads its
 * controller field at click time, not at construction.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.ApplicationInfoGui;

/**
 * Opens the broadcast list (screen 1) through the GUI's controller on any click.
 */
public final class ApplicationInfoNowOnAirListener implements View.OnClickListener {
    private ApplicationInfoGui gui;

    public ApplicationInfoNowOnAirListener(ApplicationInfoGui gui) {
        this.gui = gui;
    }

    public void onClick(View view) {
        gui.controller.launchScreen(1);
    }
}
