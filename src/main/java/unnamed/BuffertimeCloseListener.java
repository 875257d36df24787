/*
 * Click handler that only finishes the buffer-time screen, writing no preference, so the stored
 * duration stays as it was.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.BuffertimeChangeGui;

public final class BuffertimeCloseListener implements View.OnClickListener {

    private BuffertimeChangeGui gui;

    public BuffertimeCloseListener(BuffertimeChangeGui gui) {
        super();
        this.gui=gui;
    }

    @Override
    public final void onClick(View arg0) {
        gui.finish();
    }

}
