package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableViewGui;

public final class TimetableViewNowOnAirListener implements View.OnClickListener {
    private TimetableViewGui gui;
    
    public TimetableViewNowOnAirListener(TimetableViewGui gui) {
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        // Takes the current area id into the session before opening the broadcast list (screen 1).
        this.gui.session.areaId = this.gui.session.getAreaId();
        this.gui.session.launchScreen(1);
    }
}
