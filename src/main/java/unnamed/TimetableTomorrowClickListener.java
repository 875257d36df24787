/*
 * When clicked, calls setDay on the timetable screen with the fixed key "tomorrow".
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableTomorrowClickListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetableTomorrowClickListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public void onClick(View view) {
        this.gui.setDay("tomorrow");
    }

}
