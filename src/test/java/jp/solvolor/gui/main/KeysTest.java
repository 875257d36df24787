/*
 * Drives hardware keys on the broadcast list: Back raises an exit dialog whose two choices keep
 * the app open or end it, and Menu toggles playback while ignoring a repeat within a second.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

import standin.Phone;
import unnamed.PlaybackController;

public class KeysTest extends AppRun {
	/**
	 * Sends a full down and up pair so the key counts as one press, then pumps.
	 */
	private static void press(int key) {
		Phone.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		Phone.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		Phone.pump();
	}

	@Test
	public void backAsksToExitAndExitStopsThePlayerMarksThePendingStopAndCloses() {
		listen(0);
		waitFor("playing", () -> app().isPlayerRunning());
		press(KeyEvent.KEYCODE_BACK);
		// Takes the dialog title out of the screen description, as the text between "dialog: " and
		// " / ".
		assertEquals("終了しますか？", Phone.describe(Phone.front()).replaceAll("(?s).*dialog: (\\S+) / .*", "$1"));
		// Choice 1 keeps the app: the player keeps running and the list stays in front.
		choose(1);
		assertTrue(app().isPlayerRunning() && Phone.front() instanceof SolvolorBroadcastListGui);
		// Built now, while a screen is still in front, because app() builds on Phone.front() and
		// no screen remains once everything closes.
		PlaybackController app = app();
		press(KeyEvent.KEYCODE_BACK);
		choose(0);
		assertFalse(app.isPlayerRunning());
		waitFor("closed", () -> Phone.front() == null);
		// The start screen, back in front, took the pending stop (1 -> 0) and closed too.
		assertEquals(0, app.getPrefs().getLong(PlaybackController.pendingStopKey, -1));
		assertEquals(0, app.getPrefs().getLong(PlaybackController.updateTimeKey, -1));
	}

	@Test
	public void menuKeyTogglesPlaybackAndIgnoresASecondPressWithinASecond() {
		listen(0);
		waitFor("playing", () -> app().isPlayerRunning());
		press(KeyEvent.KEYCODE_MENU);
		assertFalse(app().isPlayerRunning());
		press(KeyEvent.KEYCODE_MENU);
		waitFor("playing", () -> app().isPlayerRunning());
		// The third press comes right after playback resumes and is ignored; the fourth comes more
		// than a second after it and stops the player.
		press(KeyEvent.KEYCODE_MENU);
		Phone.pumpFor(500);
		assertTrue(app().isPlayerRunning());
		Phone.pumpFor(600);
		press(KeyEvent.KEYCODE_MENU);
		assertFalse(app().isPlayerRunning());
	}
}
