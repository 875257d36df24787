package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewStateTwoListener implements View.OnClickListener {
    private TimetableViewGui gui;
    
    public TimetableViewStateTwoListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Switches to step 2 without refreshing the area id, unlike the step 3 and 4 listeners.
        this.gui.session.launchScreen(2);
    }
}
