package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableForceReloadListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetableForceReloadListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public void onClick(View view) {
        // The flag is set before step 1, so that step sees it.
        this.gui.session.wantPlay = true;
        this.gui.session.launchScreen(1);
    }

}
