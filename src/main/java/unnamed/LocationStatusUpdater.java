/*
 * Sets the start screen's status text from a satellite count and a maximum SNR. It is posted as a
 * Runnable and skipped once the activity is finishing.
 */
package unnamed;

import jp.solvolor.gui.main.R;
import jp.solvolor.gui.main.StartSolvolorGui;

public final class LocationStatusUpdater implements Runnable {
    private StartSolvolorGui gui;
    private int satelliteCount;
    private int maxSnr;
    
    public LocationStatusUpdater(StartSolvolorGui gui, int satelliteCount, int maxSnr) {
        this.gui = gui;
        this.satelliteCount = satelliteCount;
        this.maxSnr = maxSnr;
    }

    public final void run() {
        try {
            // String.format ignores surplus arguments, so the two fixed messages can also receive
            // satelliteCount and maxSnr; any throwable from formatting or the view is printed
            // below.
            if(!gui.activity.isFinishing()) {
                // Codes -1 and -2 pick fixed messages. Any other count uses the third string,
                // formatted with satelliteCount and maxSnr, e.g. 2 and 5.
                gui.statusText.setText(String.format(
                    gui.getString(satelliteCount == -1?R.string.GettingGeoLocation:
                                    (satelliteCount == -2?R.string.GettingGeoLocation3:
                                                 R.string.GettingGeoLocation2)),
                                  satelliteCount, maxSnr));
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
