/*
 * Finishes the timetable view screen's activity when the attached view is clicked, closing that
 * screen.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewCloseListener implements View.OnClickListener {
    private TimetableViewGui gui;
    
    public TimetableViewCloseListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        this.gui.activity.finish();
    }
}
