/*
 * Finishes the start screen when the location error dialog's button is pressed, using the owning
 * handler's gui.
 */
package unnamed;

import android.content.DialogInterface;

final class LocationErrorCloseListener implements DialogInterface.OnClickListener {
    private LocationStateHandler owner;
    LocationErrorCloseListener(LocationStateHandler owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.gui.finish();
    }
}
