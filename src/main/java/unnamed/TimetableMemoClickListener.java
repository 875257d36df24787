package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableMemoClickListener implements View.OnClickListener {
    private TimetableListGui session;
    
    public TimetableMemoClickListener(TimetableListGui session) {
        this.session = session;
    }

    @Override
    public final void onClick(View view) {
        // Copies the current area id into the session, then opens the memo screen (screen 3).
        this.session.session.areaId = this.session.session.getAreaId();
        this.session.session.launchScreen(3);
    }
}
