package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import jp.solvolor.gui.main.OfftimerPropertieGui;
import jp.solvolor.gui.main.R;

public final class OfftimerItemClickListener extends NoOpItemClickListener {

    private OfftimerPropertieGui gui;

    public OfftimerItemClickListener(OfftimerPropertieGui gui) {
        super();
        this.gui=gui;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // choices is a flat array of pairs: milliseconds, then a string resource id. For example,
        // item 2 reads indices 4 and 5.
        // Get the value and text for the given choice.
        int millis = OfftimerPropertieGui.choices[position * 2];
        int label = OfftimerPropertieGui.choices[position * 2 + 1];

        // Update the local data.
        gui.offTimer = millis;
        gui.populateList();

        // Save the new options into the saved preferences.
        SharedPreferences.Editor editor = gui.controller.editPrefs();
        editor.putInt(PlaybackController.offtimerKey, millis);
        // The value is committed before a running player is restarted below, so the restart
        // happens with the new value already stored.
        editor.commit();

        // See if we should immediately apply the configuration changes.
        if (gui.controller.isPlayerRunning()) {
            gui.controller.startPlayer();
        } else {
            gui.controller.showToast(false, String.format(gui.getString(R.string.ConfigUpdateNotice), gui.getString(label)));
        }
        gui.finish();
    }

}
