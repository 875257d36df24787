/*
 * Plain pair of a text label and a drawable icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class NamedIcon {
    public String label;
    public Drawable icon;

    public NamedIcon() {
        label = null;
        icon = null;
    }
}
