/*
 * Pairs an icon with an alternate icon, both null until set.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawablePair {
    public Drawable icon = null;
    public Drawable altIcon = null;
}
