package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableAppInfoClickListener implements View.OnClickListener {
    private TimetableListGui gui;
    
    public TimetableAppInfoClickListener(TimetableListGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Copies the current area id into the session, then opens the application info (screen 4).
        this.gui.session.areaId = this.gui.session.getAreaId();
        this.gui.session.launchScreen(4);
    }
}
