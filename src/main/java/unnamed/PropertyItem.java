/*
 * Holds the title and icon that OffTimerPropertyAdapter shows for one row.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class PropertyItem {
    public String title = null;
    public Drawable icon = null;
}
