/*
 * Holds a list of timetable items together with a timestamp.
 */
package unnamed;

import java.util.ArrayList;

import jp.solvolor.gui.main.TimetableListGui;

public final class CachedTimetable {
    public ArrayList items;
    public long timestamp;

    public CachedTimetable(TimetableListGui gui) {
    }
}
