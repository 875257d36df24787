package unnamed;

import android.view.View;

import jp.solvolor.gui.main.ApplicationInfoGui;

/**
 * Selects tab 3 through the GUI's controller on any click.
 */
public final class ThirdTabClickListener implements View.OnClickListener {
    private ApplicationInfoGui gui;

    public ThirdTabClickListener(ApplicationInfoGui gui) {
        this.gui = gui;
    }

    public void onClick(View view) {
        gui.controller.launchScreen(3);
    }
}
