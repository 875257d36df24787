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
    public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // choices is a flat array of pairs: minutes, then a string resource id. For example, item
        // 2 reads indices 4 and 5.
        int i = arg2;
        // Get the value and text for the given choice.
        int minutes = OfftimerPropertieGui.choices[i * 2];
        int strid = OfftimerPropertieGui.choices[i * 2 + 1];

        // Update the local data.
        gui.offTimer = minutes;
        gui.populateList();

        // Save the new options into the saved preferences.
        SharedPreferences.Editor prefs = gui.controller.editPrefs();
        prefs.putInt(PlaybackController.offtimerKey, minutes);
        // The value is committed before a running player is restarted below, so the restart
        // happens with the new minutes already stored.
        prefs.commit();

        // See if we should immediately apply the configuration changes.
        if (gui.controller.isPlayerRunning()) {
            gui.controller.startPlayer();
        } else {
            gui.controller.showToast(false, String.format(gui.getString(R.string.ConfigUpdateNotice), gui.getString(strid)));
        }
        gui.finish();
    }

}
