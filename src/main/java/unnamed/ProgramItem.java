/*
 * Data holder for a broadcast list row; the list adapter returns it as its item, and
 * MemoStorage.appendMemo takes it to store a memo.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One topics row of the broadcast list; stationId is also the id the view and click logs carry.
 */
public final class ProgramItem {
    public String contentId;
    public String stationId;
    public String type;
    public String title;
    public String description;
    public String time;
    public String artist;
    public String websiteUrl;
    public Drawable icon;
}
