/*
 * Finishes the start screen when the out-of-area dialog's button is pressed, using the owning
 * handler's gui.
 */
package unnamed;

import android.content.DialogInterface;

final class OutOfAreaCloseListener implements DialogInterface.OnClickListener {
    private LocationStateHandler owner;
    
    OutOfAreaCloseListener(LocationStateHandler owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.gui.finish();
    }
}
