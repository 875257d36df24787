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
    public String musicText;
    public String musicDetail;
    public String musicNote;
    public String extraInfo;
    public Drawable icon;
}
