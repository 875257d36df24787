/*
 * Ignores every click on its view; the list screen passed to the constructor is not stored.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener(SolvolorBroadcastListGui gui) {
        super();
    }

    @Override
    public final void onClick(View view) {
        return;
    }
}
