/*
 * When clicked, calls setDay on the timetable screen with the fixed key "today".
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableTodayClickListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetableTodayClickListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public void onClick(View view) {
        this.gui.setDay("today");
    }

}
