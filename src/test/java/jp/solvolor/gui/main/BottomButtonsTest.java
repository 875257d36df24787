/*
 * Checks every screen's four bottom buttons against the screen each one should open. Each screen
 * is built directly with a station_id extra and each button is clicked in turn. The next started
 * activity is compared with the expected class, where null means nothing starts, and the
 * station_id must pass through unchanged.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Phone;

public class BottomButtonsTest extends AppRun {
	/**
	 * opens matches its targets to these ids by index, so the order here fixes what each argument
	 * position means.
	 */
	private static final int[] BUTTONS = { R.id.FMnowonair, R.id.FMtimetable, R.id.FMmeno, R.id.FMappinfo };

	@Test
	public void eachScreensButtonsOpenTheScreensTheirListenersName() {
		Class<?> list = SolvolorBroadcastListGui.class, timetable = TimetableListGui.class, memo = MemoGui.class,
				info = ApplicationInfoGui.class;
		// A null target means a button that starts nothing, here the screen's own button.
		opens(ApplicationInfoGui.class, "MINATOFM", list, timetable, memo, null);
		opens(MemoGui.class, "MINATOFM", list, timetable, null, info);
		opens(BroadcastingStationSelectGui.class, "MINATOFM", list, timetable, memo, info);
		// Without a station_id, no button on the station select screen starts anything.
		opens(BroadcastingStationSelectGui.class, null, null, null, null, null);
		opens(SolvolorBroadcastListGui.class, "MINATOFM", null, timetable, memo, info);
		opens(TimetableListGui.class, "MINATOFM", list, null, memo, info);
		opens(TimetableViewGui.class, "MINATOFM", list, timetable, memo, info);
	}

	private static void opens(Class<? extends Activity> screen, String station, Class<?>... targets) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent().putExtra("station_id", station)).setup();
		for (int i = 0; i < BUTTONS.length; i++) {
			c.get().findViewById(BUTTONS[i]).performClick();
			// getNextStartedActivity takes the intent out of the queue, so each button's check
			// sees only the start it caused.
			Intent next = shadowOf(Phone.app()).getNextStartedActivity();
			assertEquals(screen.getSimpleName() + " button " + i, targets[i] == null ? null : targets[i].getName(),
					next == null ? null : next.getComponent().getClassName());
			// When nothing started, station is compared with itself, so this check only has force
			// when a screen was opened.
			assertEquals(station, next == null ? station : next.getStringExtra("station_id"));
		}
		// The lifecycle is run down so that this screen is closed before the next one is built.
		c.pause().stop().destroy();
	}
}
