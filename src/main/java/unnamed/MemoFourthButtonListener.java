package unnamed;

import android.view.View;

import jp.solvolor.gui.main.MemoGui;

public final class MemoFourthButtonListener implements View.OnClickListener {

    private MemoGui gui;

    public MemoFourthButtonListener(MemoGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View arg0) {
        // Switches to screen 4 on every click, with no filter check.
        gui.controller.launchScreen(4);
    }
}
