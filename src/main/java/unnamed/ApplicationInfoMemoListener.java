/*
 * Click handler for the application info screen that keeps the GUI it is given and reads that
 * GUI's controller field again on every click.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.ApplicationInfoGui;

/**
 * Opens the memo screen (screen 3) through the GUI's controller on any click.
 */
public final class ApplicationInfoMemoListener implements View.OnClickListener {
    private ApplicationInfoGui gui;

    public ApplicationInfoMemoListener(ApplicationInfoGui gui) {
        this.gui = gui;
    }

    public void onClick(View view) {
        gui.controller.launchScreen(3);
    }
}
