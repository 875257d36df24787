package unnamed;

import android.app.AlertDialog;
import android.view.View;

import jp.solvolor.gui.main.R;
import jp.solvolor.gui.main.StartSolvolorGui;

/**
 * Applies a location progress state on the UI thread: 1, 2 and 4 only change the status text, and
 * 3 ends the area check. Other states do nothing.
 */
public final class LocationStateHandler implements Runnable {
    final StartSolvolorGui activity;
    private int state;
    
    public LocationStateHandler(final StartSolvolorGui activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    public final void run() {
        try {
            if(activity.activity.isFinishing()) return;
            switch(state) {
            case 1: {
                activity.statusText.setText(activity.getString(R.string.GettingGeoLocation));
                break;
            }
            case 2: {
                activity.statusText.setText(activity.getString(R.string.CheckingServiceArea));
                break;
            }
            case 4: {
                activity.statusText.setText(activity.getString(R.string.GettingStationResource));
                break;
            }
            case 3: {
                activity.exitButton.setVisibility(View.INVISIBLE);
                // Hidden here, then shown again below, so the text ends visible.
                activity.statusText.setVisibility(View.INVISIBLE);
                activity.progressBar.setVisibility(View.GONE);
                activity.progressBar.setAnimation(null);
                activity.statusText.setVisibility(View.VISIBLE);
                activity.statusText.setText(activity.getString(R.string.AreaCheckComplete));

                LocationFinder locationFinder = activity.controller.getUpdateTask();
                // With no location finder, only the completion text is shown.
                if(locationFinder != null) {
                    if(locationFinder.status < 0) {
                        try {
                            // A failure to stop is only printed, so the error dialog still
                            // appears.
                            activity.controller.cancelUpdate();
                        } catch(Throwable e) {
                            e.printStackTrace();
                        }
                        int message;
                        switch(locationFinder.status) {
                            // Status -2 stops locating but shows no dialog.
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
                            // Any other negative status gets the generic message.
                            default: {
                                message = R.string.E_CouldNotOtherReason;
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
                        builder.setTitle(activity.getString(R.string.AreaCheckError));
                        builder.setMessage(activity.getString(message));
                        builder.setPositiveButton(activity.getString(R.string.Close), new LocationErrorCloseListener(this));
                        builder.show();
                    } else if(locationFinder.status == 1 || !activity.controller.updateStations()) {
                        activity.controller.cancelUpdate();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
                        builder.setTitle(activity.getString(R.string.Error));
                        builder.setMessage(activity.getString(R.string.E_OutOfArea));
                        builder.setPositiveButton(activity.getString(R.string.Close), new OutOfAreaCloseListener(this));
                        builder.show();
                    } else if(activity.controller.areaId == null || activity.controller.areaId.length() <= 0) {
                        activity.controller.launchScreen(8);
                    } else {
                        activity.controller.launchScreen(1);
                    }
                }
            }
                
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
