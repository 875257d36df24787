/*
 * Handles the start screen's cancel click: it first tells the controller to cancel its update,
 * then finishes the screen.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.StartSolvolorGui;

public final class StartSolvolorCancelListener implements View.OnClickListener {
    private StartSolvolorGui gui;
    
    public StartSolvolorCancelListener(StartSolvolorGui gui) {
        this.gui = gui;
    }

    public final void onClick(View v) {
        gui.controller.cancelUpdate();
        gui.finish();
    }
}
