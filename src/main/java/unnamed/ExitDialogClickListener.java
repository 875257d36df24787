/*
 * Handles the exit confirmation dialog by position: choosing 0, Exit, stops the player, stores 1
 * under pendingStopKey and 0 under updateTimeKey, commits them, and finishes the activity; Cancel
 * does nothing beyond closing the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    private ExitDialogTask task;

    ExitDialogClickListener(ExitDialogTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (id == 0) {
            task.controller.stopPlayer();
            SharedPreferences.Editor editor = task.controller.editPrefs();
            editor.putLong(PlaybackController.pendingStopKey, 1);
            // With updateTimeKey at 0, the next loadPreferences finds no refresh scheduled.
            editor.putLong(PlaybackController.updateTimeKey, 0);
            editor.commit();
            task.controller.activity.finish();
        }
    }
}
