/*
 * Click listener that ignores every click, since onClick has an empty body.
 */
package unnamed;

import android.view.View;

import jp.solvolor.gui.main.TimetableListGui;

public final class NoOpClickListener implements View.OnClickListener {
    
    public NoOpClickListener(TimetableListGui gui) {
        
    }

    public final void onClick(View v) {
    }
}
