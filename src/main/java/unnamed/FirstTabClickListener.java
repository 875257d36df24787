package unnamed;

import android.view.View;

import jp.solvolor.gui.main.ApplicationInfoGui;

/**
 * Selects tab 1 through the GUI's controller. Tabs here are numbered from 1.
 */
public final class FirstTabClickListener implements View.OnClickListener {
    private ApplicationInfoGui gui;

    public FirstTabClickListener(ApplicationInfoGui gui) {
        this.gui = gui;
    }

    public void onClick(View view) {
        gui.controller.launchScreen(1);
    }
}
