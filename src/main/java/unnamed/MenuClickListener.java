/*
 * Opens a dialog titled Menu with four items: play/stop toggle, sleep timer, seek time and cancel.
 * MenuItemClickListener handles the choice by position, so this string order must match its cases
 * 0 to 2. The cancel item at 3 has no case, so choosing it only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import jp.solvolor.gui.main.R;
import jp.solvolor.gui.main.SolvolorBroadcastListGui;

public final class MenuClickListener implements View.OnClickListener {
    final SolvolorBroadcastListGui gui;

    public MenuClickListener(SolvolorBroadcastListGui gui) {
        super();
        this.gui = gui;
    }

    @Override
    public final void onClick(View view) {
        String[] items = new String[4];
        items[0] = gui.getString(R.string.PlayStopToggle);
        items[1] = gui.getString(R.string.T_SleepTimerConfig);
        items[2] = gui.getString(R.string.T_SeekTimeConfig);
        items[3] = gui.getString(R.string.Cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(gui.activity);
        builder.setTitle("Menu");
        builder.setItems(items, new MenuItemClickListener(this));
        builder.show();
    }
}
