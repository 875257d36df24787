/*
 * Click handler that only finishes the off-timer screen and writes no setting.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.OfftimerPropertieGui;

public final class OfftimerCloseListener implements View.OnClickListener {

    private OfftimerPropertieGui gui;

    public OfftimerCloseListener(OfftimerPropertieGui gui) {
        super();
        this.gui=gui;
    }

    @Override
    public final void onClick(View arg0) {
        gui.finish();
    }

}
