package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewForceReloadListener implements View.OnClickListener {
    private TimetableViewGui gui;
    
    public TimetableViewForceReloadListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Sets the flag before step 1, so that step sees it.
        this.gui.session.wantPlay = true;
        this.gui.session.launchScreen(1);
    }
}
