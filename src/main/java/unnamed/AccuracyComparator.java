/*
 * Sorts Location fixes by reported accuracy radius, smallest first, so index zero of a sorted list
 * is the most accurate fix.
 */
package unnamed;

import android.location.Location;

import java.util.Comparator;

final class AccuracyComparator implements Comparator {
    AccuracyComparator(LocationWorker owner) {
        
    }

    public final int compare(Object o1, Object o2) {
        Location l1 = (Location)o1;
        Location l2 = (Location)o2;
        // A fix without accuracy counts as Float.MAX_VALUE, so it sorts after every fix that has
        // one.
        float a1 = l1.hasAccuracy() ? l1.getAccuracy() : Float.MAX_VALUE;
        float a2 = l2.hasAccuracy() ? l2.getAccuracy() : Float.MAX_VALUE;
        float d = a1 - a2;
        if (d < 0) {
            return -1;
        }
        if (d > 0) {
            return 1;
        }
        return 0;
    }
}
