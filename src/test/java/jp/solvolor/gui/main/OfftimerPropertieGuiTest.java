/*
 * Covers the off-timer screen, opened from menu item 1. A choice is stored in milliseconds, the
 * running player is restarted with a deadline, and a short deadline later stops playback with its
 * toast.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import unnamed.PlaybackController;

public class OfftimerPropertieGuiTest extends AppRun {
	@Test
	public void aChoiceIsStoredAndTheRunningPlayerStopsAtItsDeadline() {
		listen(0);
		waitFor("playing", () -> app().isPlayerRunning());
		BuffertimeChangeGuiTest.openFromMenu(1);
		assertTrue(screen(), screen().contains("row 0: image 24x24 #2E7D32 | 設定しない\n"));
		// now is taken just before the tap so that offtimer_epoch can be checked as now plus 15
		// minutes, within two seconds.
		long now = System.currentTimeMillis();
		tapRow(R.id.Offtimerlist, 1);
		// Row 1 is 15 minutes, stored as 15 * 60 * 1000 = 900000 ms.
		assertEquals(15 * 60 * 1000, app().getPrefs().getInt(PlaybackController.offtimerKey, 0));
		Intent last = Phone.serviceStarts.get(Phone.serviceStarts.size() - 1);
		assertEquals(now + 15 * 60 * 1000, last.getLongExtra("offtimer_epoch", 0), 2000);
		assertEquals("設定を更新しました", ShadowToast.getTextOfLatestToast());

		// A deadline two seconds away, given the way the menu's play gives any stored off-timer.
		app().editPrefs().putInt(PlaybackController.offtimerKey, 2000).commit();
		BuffertimeChangeGuiTest.openFromMenu(0);
		waitFor("stopped", () -> !app().isPlayerRunning());
		// This second toggle starts playback again, now carrying the 2000 ms setting, so the
		// player should stop by itself about two seconds later.
		BuffertimeChangeGuiTest.openFromMenu(0);
		waitFor("sleep timer", () -> "オフタイマーにより停止しました".equals(ShadowToast.getTextOfLatestToast()) && !app().isPlayerRunning());
	}
}
