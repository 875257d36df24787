/*
 * Opens a programme from the timetable and checks its page. It then closes the page back to the
 * list, and its switch button lands on the broadcast list, which plays the programme's station.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Phone;

public class TimetableViewGuiTest extends AppRun {
	@Test
	public void showsTheProgrammeClosesAndSwitchesToItsStation() {
		TimetableListGui timetable = TimetableListGuiTest.timetable();
		click(R.id.Button12);
		waitFor("station", () -> timetable.adapter.getCount() == 6 && shows("さくらラジオ ランチタイム"));
		// Row 3 is the 12:00-16:00 programme, three four-hour slots after midnight.
		tapRow(R.id.Timetablelist, 3);
		assertTrue(screen(), screen().contains("さくらラジオ\n  この放送局に切り替える\n  page: 12:00-16:00 さくらラジオ ランチタイム ランチタイムをお届けします。 さくらラジオの番組です。"));
		click(R.id.Button01);
		assertTrue(Phone.front() instanceof TimetableListGui);
		tapRow(R.id.Timetablelist, 3);
		click(R.id.Button02);
		assertTrue(Phone.front() instanceof SolvolorBroadcastListGui);
		waitFor("plays", () -> "SAKURARADIO".equals(lastStation()) && shows("さくらラジオのイベント情報"));
	}
}
