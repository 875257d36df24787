package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;

import standin.Phone;
import unnamed.TimetableItem;

public class TimetableListGuiTest extends AppRun {
	static TimetableListGui timetable() {
		listen(0);
		click(R.id.FMtimetable);
		TimetableListGui gui = (TimetableListGui) Phone.front();
		waitFor("programmes", () -> gui.adapter.getCount() == 6);
		return gui;
	}

	@Test
	public void todayAndTomorrowFromTheEpgWithTheOnAirRowHighlighted() {
		TimetableListGui gui = timetable();
		// With four-hour slots the on-air row is the hour divided by four: at 09:30 it is 9 / 4 =
		// 2, the 08:00-12:00 row.
		int slot = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 4;
		TimetableItem onAir = (TimetableItem) gui.adapter.getItem(slot);
		assertTrue(onAir.onAir && onAir.title.startsWith("みなとFM "));
		ListView list = (ListView) gui.findViewById(R.id.Timetablelist);
		assertEquals(Color.rgb(255, 255, 204), ((ColorDrawable) gui.adapter.getView(slot, null, list).getBackground()).getColor());
		// The next row, wrapping from row 5 back to row 0, is off air and keeps the plain white
		// background.
		assertEquals(Color.WHITE, ((ColorDrawable) gui.adapter.getView((slot + 1) % 6, null, list).getBackground()).getColor());

		click(R.id.Button02);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		// The row count stays six, so the start of tomorrow's first row at local midnight is what
		// tells that the new day has loaded.
		waitFor("tomorrow", () -> ((TimetableItem) gui.adapter.getItem(0)).startMillis == tomorrow.getTimeInMillis());
		for (int i = 0; i < 6; i++) {
			assertTrue(!((TimetableItem) gui.adapter.getItem(i)).onAir);
		}
	}

	@Test
	public void stationButtonsFlingsSwitchAndARowOpensTheProgramme() {
		TimetableListGui gui = timetable();
		waitFor("playing", () -> app().isPlayerRunning());
		click(R.id.Button12);
		showsStation(gui, 1);
		assertTrue(screen().contains("image 160x48 #C2185B\n  image 32x32 #FFFFFF\n  この放送局に切り替える"));
		click(R.id.Button11);
		showsStation(gui, 0);
		assertTrue(screen(), shows("現在放送中"));
		long t = SystemClock.uptimeMillis();
		gui.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		gui.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		// A 290-pixel rightward fling within 40 ms moves from station 0 to station 2.
		gui.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
		showsStation(gui, 2);

		// Row 2 is the 08:00-12:00 programme, 2 × 4 hours after midnight.
		tapRow(R.id.Timetablelist, 2);
		assertTrue(Phone.front() instanceof TimetableViewGui);
		assertTrue(screen(), screen().contains("page: 08:00-12:00 ジャズ東京 モーニングワイド モーニングワイドをお届けします。"));
	}

	@Test
	public void switchToThisStationPlaysItOnTheBroadcastList() {
		TimetableListGui gui = timetable();
		click(R.id.Button11);
		showsStation(gui, 2);
		click(R.id.Button03);
		assertTrue(Phone.front() instanceof SolvolorBroadcastListGui);
		waitFor("plays", () -> "JAZZTOKYO".equals(lastStation()) && shows("ジャズ東京のイベント情報"));
	}

	@Test
	public void loadingAndFailureRowsOpenNothing() {
		TimetableListGui gui = timetable();
		System.setProperty("http.proxyPort", "9");
		gui.findViewById(R.id.Button02).performClick();
		assertEquals("データ取得中", ((TimetableItem) gui.adapter.getItem(0)).title);
		tapRow(R.id.Timetablelist, 0);
		assertTrue(Phone.front() instanceof TimetableListGui);
		waitFor("failure row", () -> shows("番組表の取得に失敗しました"));
		tapRow(R.id.Timetablelist, 0);
		assertTrue(Phone.front() instanceof TimetableListGui);
	}

	private static void showsStation(TimetableListGui gui, int station) {
		// Each EPG title begins with the station name and a space, so the prefix tells which
		// station the rows came from.
		String name = TOKYO.stations[station].name + " ";
		waitFor(name, () -> gui.adapter.getCount() == 6 && ((TimetableItem) gui.adapter.getItem(0)).title.startsWith(name));
	}
}
