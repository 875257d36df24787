/*
 * A data holder for one row of the memo list; every field is public and null until set, and icon
 * holds a ready-to-draw Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One memo line, or a day divider when dateLabel is set.
 */
public final class MemoEntry {
    public String id;
    public String dateLabel;
    public String type;
    public String text;
    public String musicTitle;
    public String artist;
    public String time;
    public String websiteUrl;
    public Drawable icon;
}
