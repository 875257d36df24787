/*
 * Click handler that ignores every click and does not keep the given gui.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.MemoGui;

public final class MemoNoOpClickListener implements View.OnClickListener {
    public MemoNoOpClickListener(MemoGui gui) {}

    @Override
    public final void onClick(View arg0) {
    }
}
