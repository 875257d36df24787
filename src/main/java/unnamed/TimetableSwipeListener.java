/*
 * Turns horizontal flings on the timetable screen into station changes. The other gesture
 * callbacks do nothing and return false, so they do not consume their events.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.solvolor.gui.main.TimetableListGui;

public final class TimetableSwipeListener implements GestureDetector.OnGestureListener {
    private TimetableListGui gui;
    
    public TimetableSwipeListener(TimetableListGui gui) {
        this.gui = gui;
    }
    

    public final boolean onDown(MotionEvent event) {
        return false;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean fired = false;
        
        // The horizontal distance is divided by screen density, so the threshold of 50 is in
        // density-independent units. For example, at density 2.0 a 120 px fling gives 60 and
        // passes, while 90 px gives 45 and fails.
        float density = this.gui.getResources().getDisplayMetrics().density;
        int distanceX = (int) ((e2.getX() - e1.getX()) / density);
        
        // The fling must also be faster horizontally than vertically, so steep diagonal flings
        // change nothing.
        if(Math.abs(distanceX) > 50 && Math.abs(velocityX) > Math.abs(velocityY)) {
            fired = true;
            // A rightward fling selects the previous station, and a leftward one the next station.
            if(velocityX > 0) {
                this.gui.selectPrevStation();
            } else {
                this.gui.selectNextStation();
            }
        }
        
        return fired;
    }

    public final void onLongPress(MotionEvent event) {
        
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public final void onShowPress(MotionEvent event) {
        
    }

    public final boolean onSingleTapUp(MotionEvent event) {
        return false;
    }
}
