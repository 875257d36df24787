/*
 * Applies a buffer duration picked from a list: it updates the screen, commits the value to shared
 * preferences, then either restarts a running player or shows a notice naming the chosen option,
 * and finally closes the screen.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import jp.solvolor.gui.main.BuffertimeChangeGui;
import jp.solvolor.gui.main.R;

public final class BuffertimeItemClickListener extends NoOpItemClickListener {

    private BuffertimeChangeGui gui;

    public BuffertimeItemClickListener(BuffertimeChangeGui gui) {
        super();
        this.gui=gui;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // choices is a flat array of pairs, a value then a string resource id, so position 3 reads
        // indices 6 and 7.
        int choiceValue = BuffertimeChangeGui.choices[position * 2];
        int choiceText = BuffertimeChangeGui.choices[position * 2 + 1];
        gui.bufferTime = choiceValue;
        gui.populateList();
        SharedPreferences prefs = gui.controller.getPrefs();
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(PlaybackController.bufferDurationKey, choiceValue);
        // Committed before the restart below, so the restarted player runs after the new value is
        // stored.
        e.commit();
        if (gui.controller.isPlayerRunning()) {
            gui.controller.startPlayer();
        } else {
            gui.controller.showToast(false, String.format(gui.getString(R.string.ConfigUpdateNotice), gui.getString(choiceText)));
        }
        gui.finish();
    }
}
