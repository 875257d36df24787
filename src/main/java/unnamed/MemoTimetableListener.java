/*
 * Click handler for the memo screen's timetable button; it stores the MemoGui and reads its
 * controller field on each click.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.MemoGui;

public final class MemoTimetableListener implements View.OnClickListener {

    private MemoGui gui;

    public MemoTimetableListener(MemoGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View arg0) {
        // Opens the timetable (screen 2) on every click, with no filter check.
        gui.controller.launchScreen(2);
    }
}
