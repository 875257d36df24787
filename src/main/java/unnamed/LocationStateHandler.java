/*
 * Updates the start screen for one step of the location and area check. It is posted as a Runnable
 * that carries a state code. Codes 1, 2 and 4 only change the status text. Code 3 marks the check
 * as finished, hides the progress widgets, and then uses the controller's LocationFinder status to
 * decide what comes next. A negative status or an out-of-area result shows a dialog whose Close
 * button finishes the screen; otherwise the controller launches the next screen. Nothing runs once
 * the activity is finishing, and any throwable is printed.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import jp.solvolor.gui.main.R;
import jp.solvolor.gui.main.StartSolvolorGui;

public final class LocationStateHandler implements Runnable {
    final StartSolvolorGui gui;
    private int state;
    
    public LocationStateHandler(final StartSolvolorGui gui, int state) {
        this.gui = gui;
        this.state = state;
    }

    public final void run() {
        try {
            if(gui.activity.isFinishing()) return;
            switch(state) {
            case 1: {
                gui.statusText.setText(gui.getString(R.string.GettingGeoLocation));
                break;
            }
            case 2: {
                gui.statusText.setText(gui.getString(R.string.CheckingServiceArea));
                break;
            }
            case 4: {
                gui.statusText.setText(gui.getString(R.string.GettingStationResource));
                break;
            }
            case 3: {
                // statusText is hidden here and made visible again below, so it ends up showing
                // the completion message while the button and progress bar stay hidden.
                gui.exitButton.setVisibility(View.INVISIBLE);
                gui.statusText.setVisibility(View.INVISIBLE);
                gui.progressBar.setVisibility(View.GONE);
                gui.progressBar.setAnimation(null);
                gui.statusText.setVisibility(View.VISIBLE);
                gui.statusText.setText(gui.getString(R.string.AreaCheckComplete));

                // With no finder, the screen stays on the completion message and nothing else
                // happens.
                LocationFinder locationFinder = gui.controller.getUpdateTask();
                if(locationFinder != null) {
                    if(locationFinder.status < 0) {
                        // A throwable from cancelUpdate is printed, and the error dialog is still
                        // shown.
                        try {
                            gui.controller.cancelUpdate();
                        } catch(Throwable e) {
                            e.printStackTrace();
                        }
                        int message;
                        switch(locationFinder.status) {
                            // Status -2 returns without a dialog, leaving the completion text on
                            // screen.
                            case -2: 
                                return;
                            case -3: {
                                message = R.string.E_CouldNotAccessLocationService;
                                break;
                            }
                            case -4: {
                                message = R.string.E_CouldNotConnectInternet;
                                break;
                            }
                            case -5: {
                                message = R.string.E_CouldNotIPLocation;
                                break;
                            }
                            case -6: {
                                message = R.string.E_MockLocation;
                                break;
                            }
                            // Status -1, and any status below -6, falls through to the general
                            // message.
                            default: {
                                message = R.string.E_CouldNotOtherReason;
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(gui.activity);
                        builder.setTitle(gui.getString(R.string.AreaCheckError));
                        builder.setMessage(gui.getString(message));
                        builder.setPositiveButton(gui.getString(R.string.Close), new LocationErrorCloseListener(this));
                        builder.show();
                    } else if(locationFinder.status == 1 || !gui.controller.updateStations()) {
                        gui.controller.cancelUpdate();
                        AlertDialog.Builder builder = new AlertDialog.Builder(gui.activity);
                        builder.setTitle(gui.getString(R.string.Error));
                        builder.setMessage(gui.getString(R.string.E_OutOfArea));
                        builder.setPositiveButton(gui.getString(R.string.Close), new OutOfAreaCloseListener(this));
                        builder.show();
                    } else if(gui.controller.areaId == null || gui.controller.areaId.length() <= 0) {
                        gui.controller.launchScreen(8);
                    } else {
                        gui.controller.launchScreen(1);
                    }
                }
            }
                
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
