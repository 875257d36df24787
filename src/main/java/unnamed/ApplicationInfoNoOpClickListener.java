/*
 * A click listener whose constructor and handler are both empty and which holds no state, so
 * attaching it makes a view's clicks change nothing.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.ApplicationInfoGui;

/**
 * Takes the click and does nothing. The gui argument is not kept.
 */
public final class ApplicationInfoNoOpClickListener implements View.OnClickListener {
    public ApplicationInfoNoOpClickListener(ApplicationInfoGui gui) {
        
    }

    public void onClick(View view) {
        // do nothing
    }
}
