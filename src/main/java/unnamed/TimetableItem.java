/*
 * A mutable timetable row; startMillis and endMillis are longs kept beside the display strings so
 * comparing times needs no parsing, and onAir is a stored flag.
 */
package unnamed;

/**
 * One timetable row; broadStartTime and broadEndTime are shown as HH:mm, the millis mark the
 * on-air span.
 */
public final class TimetableItem {
    public String title;
    public String broadStartTime;
    public String broadEndTime;
    public long startMillis;
    public long endMillis;
    public String description;
    public String performer;
    public String info;
    public String genre;
    public String stationName;
    public boolean onAir;
}
