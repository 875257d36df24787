package unnamed;

import android.view.View;

import jp.solvolor.gui.main.ApplicationInfoGui;

/**
 * Selects tab 2 through the GUI's controller on any click.
 */
public final class SecondTabClickListener implements View.OnClickListener {
    private ApplicationInfoGui gui;

    public SecondTabClickListener(ApplicationInfoGui gui) {
        this.gui = gui;
    }

    public void onClick(View view) {
        gui.controller.launchScreen(2);
    }
}
