package unnamed;

import jp.solvolor.gui.main.R;
import jp.solvolor.gui.main.StartSolvolorGui;

/**
 * Posted status update; skipped once the activity is finishing.
 */
public final class LocationStatusUpdater implements Runnable {
    private StartSolvolorGui gui;
    private int stage;
    private int total;
    
    public LocationStatusUpdater(StartSolvolorGui gui, int stage, int total) {
        this.gui = gui;
        this.stage = stage;
        this.total = total;
    }

    public final void run() {
        try {
            if(!gui.activity.isFinishing()) {
                // Stages -1 and -2 pick fixed messages. Any other stage uses the third string,
                // formatted with stage and total, e.g. 2 and 5.
                gui.statusText.setText(String.format(
                    gui.getString(stage == -1?R.string.GettingGeoLocation:
                                    (stage == -2?R.string.GettingGeoLocation3:
                                                 R.string.GettingGeoLocation2)),
                                  stage, total));
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
