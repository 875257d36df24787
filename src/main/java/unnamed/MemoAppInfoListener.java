/*
 * Click handler for the memo screen's application info button; it keeps the MemoGui it was given
 * and navigates through that GUI's controller.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.MemoGui;

public final class MemoAppInfoListener implements View.OnClickListener {

    private MemoGui gui;

    public MemoAppInfoListener(MemoGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View arg0) {
        // Opens the application info (screen 4) on every click, with no filter check.
        gui.controller.launchScreen(4);
    }
}
