/*
 * Answers cancellation checks by reading the owning LocationWorker's cancelled flag. Also holds a
 * static helper that shows a toast with a small icon inserted to the left of its text. Objects
 * built with the no-argument constructor have no owner to read.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.solvolor.gui.main.R;

public class CancelChecker implements Cancellable {
    private LocationWorker owner;

    public CancelChecker() {
    }

    CancelChecker(LocationWorker owner) {
        this.owner = owner;
    }

    /**
     * Shows the toast at the top centre and returns it, or returns null if anything throws. The
     * icon is always R.drawable.icon_padding at 16 density-independent pixels.
     */
    public static Toast showIconToast(Context context, String text, boolean longDuration, int iconResource, int iconSizeDp) {
        Toast result;
        try {
            // create custom toast
            final Toast toast = Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            {
                float density = context.getResources().getDisplayMetrics().density;
                
                // create icon
                ImageView symbolImage = new ImageView(context);
                // Converts 16dp to pixels, rounded to nearest. At density 1.5 this is (int)(24 +
                // 0.5) = 24 px, and at density 2.0 it is 32 px.
                int iconSize = (int)(density * 16 + 0.5f);
                LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconLayout.gravity = Gravity.CENTER_VERTICAL;
                // These margins are raw pixels, not scaled by density.
                iconLayout.setMargins(4, 4, 4, 4);
                symbolImage.setLayoutParams(iconLayout);
                symbolImage.setScaleType(ImageView.ScaleType.FIT_XY);
                symbolImage.setImageResource(R.drawable.icon_padding);

                // hack the toast
                View view = toast.getView();
                // Only a LinearLayout toast view is rearranged; any other view shows the plain
                // text toast. Errors while rearranging are printed, and the toast is still shown.
                if (view instanceof LinearLayout) {
                    try {
                        LinearLayout layout = (LinearLayout)view;
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        // Index 0 places the icon before the text once the layout runs
                        // horizontally.
                        layout.addView(symbolImage, 0);
                        int count = layout.getChildCount();
                        // Starts at 1 to skip the icon just added, and centres the original
                        // children vertically beside it. The cast assumes those children carry
                        // LinearLayout params.
                        for (int i = 1; i < count; ++i) {
                            View childView = layout.getChildAt(i);
                            LinearLayout.LayoutParams childLayout = (LinearLayout.LayoutParams)childView.getLayoutParams();
                            childLayout.gravity = Gravity.CENTER_VERTICAL;
                            childView.setLayoutParams(childLayout);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            // display
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            result = toast;
        } catch (Throwable t) {
            t.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Reads the worker's volatile flag, so a caller on another thread sees a cancellation set by
     * shutdown.
     */
    public final boolean isCancelled() {
        return owner.cancelled;
    }
}
