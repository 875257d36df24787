package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewAppInfoListener implements View.OnClickListener {
    private TimetableViewGui gui;
    public TimetableViewAppInfoListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Copies the current area id into the session, then opens the application info (screen 4).
        this.gui.session.areaId = this.gui.session.getAreaId();
        this.gui.session.launchScreen(4);
    }
}
