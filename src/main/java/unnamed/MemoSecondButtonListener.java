package unnamed;

import android.view.View;

import jp.solvolor.gui.main.MemoGui;

public final class MemoSecondButtonListener implements View.OnClickListener {

    private MemoGui gui;

    public MemoSecondButtonListener(MemoGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View arg0) {
        // Switches to screen 2 on every click, with no filter check.
        gui.controller.launchScreen(2);
    }
}
