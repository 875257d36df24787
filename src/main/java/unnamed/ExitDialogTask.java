/*
 * Builds and shows the exit confirmation dialog with Exit at position 0 and Cancel at 1, the order
 * ExitDialogClickListener checks by position. onKeyUp posts it to the main looper after a recorded
 * Back release, so the dialog is built on the UI thread. Any failure while building the dialog is
 * printed, not thrown.
 */
package unnamed;

import android.app.AlertDialog;

import jp.solvolor.gui.main.R;

final class ExitDialogTask implements Runnable {
    final PlaybackController controller;

    ExitDialogTask(PlaybackController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void run() {
        try {
            String[] items = new String[2];
            items[0] = controller.activity.getString(R.string.Exit);
            items[1] = controller.activity.getString(R.string.Cancel);
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
            builder.setTitle(controller.activity.getString(R.string.ExitConfirm));
            builder.setItems(items, new ExitDialogClickListener(this));
            builder.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
