/*
 * Exercises the broadcast list: its topic rows, the programme on air, the banner and its logging,
 * switching stations by buttons and flings, the Button02 menu, and each topic's own menu. The row
 * helper finds rows by topic type because their order comes from the server's data. MemoGuiTest
 * also uses list and row.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;

import standin.Phone;
import standin.StandInServer;
import unnamed.MemoEntry;
import unnamed.MemoStorage;
import unnamed.ProgramItem;

public class SolvolorBroadcastListGuiTest extends AppRun {
	@Test
	public void showsTopicsOnAirProgrammeAndBannerAndLogsViewsAndClicks() {
		listen(0);
		// A topic row shows its icon, an HH:mm time, a title and one of these three artists.
		assertTrue(screen(), screen().matches("(?s).*row \\d: image 24x24 #D32F2F \\| \\d\\d:\\d\\d \\| \\S+ \\| (潮見ケイ|朝倉ユウ|北原ミナ)\n.*"));
		// The expected on-air block is four hours long, so the hour is rounded down to a multiple
		// of 4: at 22:15 this gives 20, and (20 + 4) % 24 is 0, so the expected page text is
		// "20:00-00:00".
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 4 * 4;
		String onAir = String.format("page: %02d:00-%02d:00 みなとFM ", hour, (hour + 4) % 24 == 0 ? 0 : hour + 4);
		waitFor(onAir, () -> shows(onAir));

		ImageButton banner = (ImageButton) Phone.front().findViewById(R.id.Bannericon);
		// The banner image arrives after the screen appears, so the click waits until a bitmap is
		// set.
		waitFor("banner", () -> banner.getDrawable() instanceof BitmapDrawable);
		click(R.id.Bannericon);
		assertEquals(StandInServer.BASE + "/MINATOFM/campaign/0", Phone.external.get(0).getDataString());
		// Both the view log and the banner click log must have reached StandInServer.
		assertTrue(logged("/MINATOFM/view/view.gif?contents=MINATOFM-m"));
		assertTrue(logged("/click/click.gif?contents=MINATOFM-b0"));
	}

	private static boolean logged(String part) {
		// Copies logHits before searching it, so the search runs over a snapshot.
		return new ArrayList<>(StandInServer.logHits).stream().anyMatch(u -> u.contains(part));
	}

	@Test
	public void stationButtonsAndFlingsSwitchStationLogoTopicsAndPlayback() {
		SolvolorBroadcastListGui gui = listen(1);
		// Button11 steps from station 1 back to station 0, and Button12 steps forward again.
		click(R.id.Button11);
		onStation(0);
		assertTrue(screen().contains("image 160x48 #1565C0"));
		// The previous station's heading must be gone, not just the new one shown.
		assertFalse(shows("さくらラジオのイベント情報"));
		click(R.id.Button12);
		onStation(1);
		// A left-to-right fling with positive x velocity goes to the previous station, and the
		// reverse goes to the next one.
		gui.onFling(touch(0), touch(300), 2000, 0);
		onStation(0);
		gui.onFling(touch(300), touch(0), -2000, 0);
		onStation(1);

		// With no station chosen, the first station is next and the last previous.
		gui.controller.stationId = null;
		assertEquals("MINATOFM", gui.controller.getNextStationId());
		assertEquals("JAZZTOKYO", gui.controller.getPrevStationId());
	}

	private static void onStation(int row) {
		String id = TOKYO.stations[row].id;
		// A switch counts as done only once both the heading and the latest service start name the
		// station, so the wait covers topics and playback together.
		waitFor(id, () -> shows(TOKYO.stations[row].name + "のイベント情報") && id.equals(lastStation()));
	}

	private static MotionEvent touch(float x) {
		// A single ACTION_MOVE at height 100; only x differs between the two events, and
		// velocities are passed to onFling directly.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 100, 0);
	}

	@Test
	public void menuTogglesThePlayerAndOpensSleepTimerAndBufferTime() {
		listen(0);
		waitFor("playing", () -> app().isPlayerRunning());
		click(R.id.Button02);
		// Menu item 0 stops the running player here and, chosen again, starts it.
		choose(0);
		waitFor("stopped", () -> !app().isPlayerRunning());
		click(R.id.Button02);
		choose(0);
		waitFor("playing again", () -> app().isPlayerRunning());
		click(R.id.Button02);
		choose(1);
		assertTrue(Phone.front() instanceof OfftimerPropertieGui);
		// Button01 leaves the off-timer screen so that Button02 can open the list's menu again.
		click(R.id.Button01);
		click(R.id.Button02);
		choose(2);
		assertTrue(Phone.front() instanceof BuffertimeChangeGui);
	}

	@Test
	public void topicMenuOpensTheWebsiteAndBookmarksKeepTheLink() {
		listen(0);
		int event = row("event");
		// The event topic's link is read from the adapter so the same value can be checked in the
		// browser intent and in the stored memo.
		String link = ((ProgramItem) list().getItemAtPosition(event)).websiteUrl;
		assertTrue(link, link.startsWith(StandInServer.BASE + "/MINATOFM/event/"));
		tapRow(R.id.nowonairlist, event);
		choose(0);
		assertEquals(link, Phone.external.get(0).getDataString());
		tapRow(R.id.nowonairlist, event);
		choose(1);
		tapRow(R.id.nowonairlist, row("music"));
		choose(0);
		ArrayList<MemoEntry> memos = new ArrayList<>();
		assertEquals(1, MemoStorage.loadMemos(Phone.app(), memos));
		// Three entries: the divider, then the music bookmark at index 1 and the earlier event
		// bookmark at index 2 with its link.
		assertEquals(3, memos.size());
		assertEquals(link, memos.get(2).websiteUrl);
		assertEquals("music", memos.get(1).type);
	}

	static ListView list() {
		return (ListView) Phone.front().findViewById(R.id.nowonairlist);
	}

	static int row(String type) {
		Adapter a = list().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (type.equals(((ProgramItem) a.getItem(i)).type)) {
				return i;
			}
		}
		// Fails the test when no row has the type, instead of returning an index that is not
		// valid.
		throw new AssertionError(type);
	}
}
