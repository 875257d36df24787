/*
 * Click handler for the application info screen; it holds the GUI for its lifetime and looks up
 * the controller afresh on each click.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.ApplicationInfoGui;

/**
 * Opens the timetable (screen 2) through the GUI's controller on any click.
 */
public final class ApplicationInfoTimetableListener implements View.OnClickListener {
    private ApplicationInfoGui gui;

    public ApplicationInfoTimetableListener(ApplicationInfoGui gui) {
        this.gui = gui;
    }

    public void onClick(View view) {
        gui.controller.launchScreen(2);
    }
}
