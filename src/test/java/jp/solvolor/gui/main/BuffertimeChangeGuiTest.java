/*
 * Covers the buffer time screen, which opens from item 2 of the broadcast list's Button02 menu. A
 * choice is stored in seconds under bufferDurationKey. With the player running, the service is
 * started again with the new value; with no player running, only a toast appears.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import unnamed.PlaybackController;

public class BuffertimeChangeGuiTest extends AppRun {
	/**
	 * Shared with OfftimerPropertieGuiTest: menu item 0 toggles playback, 1 opens the off-timer
	 * screen and 2 opens buffer time.
	 */
	static void openFromMenu(int item) {
		click(R.id.Button02);
		choose(item);
	}

	@Test
	public void aChoiceIsStoredAndRestartsARunningPlayerWithIt() {
		listen(0);
		waitFor("playing", () -> app().isPlayerRunning());
		openFromMenu(2);
		assertTrue(screen(), screen().contains("row 0: image 24x24 #2E7D32 | 15秒\n  row 1: 30秒\n"));
		tapRow(R.id.Buffertimelist, 2);
		// Row 2 stores 60, and the screen then returns to the broadcast list.
		assertEquals(60, app().getPrefs().getInt(PlaybackController.bufferDurationKey, 0));
		assertTrue(Phone.front() instanceof SolvolorBroadcastListGui);
		// The latest service start must carry the same 60, which shows the running player was
		// restarted with the choice.
		assertEquals(60, Phone.serviceStarts.get(Phone.serviceStarts.size() - 1).getIntExtra("buffer_duration", 0));
		waitFor("still playing", () -> app().isPlayerRunning());
	}

	@Test
	public void aChoiceWithoutAPlayerShowsTheNotice() {
		listen(0);
		openFromMenu(0);
		waitFor("stopped", () -> !app().isPlayerRunning());
		int starts = Phone.serviceStarts.size();
		openFromMenu(2);
		// Row 3 stores 180; with the player stopped, the service start count stays the same.
		tapRow(R.id.Buffertimelist, 3);
		assertEquals("「180秒」に設定しました", ShadowToast.getTextOfLatestToast());
		assertEquals(starts, Phone.serviceStarts.size());
		assertEquals(180, app().getPrefs().getInt(PlaybackController.bufferDurationKey, 0));
	}
}
