package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewMemoListener implements View.OnClickListener {
    private TimetableViewGui gui;
    
    public TimetableViewMemoListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Copies the current area id into the session, then opens the memo screen (screen 3).
        this.gui.session.areaId = this.gui.session.getAreaId();
        this.gui.session.launchScreen(3);
    }

}
