/*
 * Checks the player service: playback reaching the speaker with an ongoing notification, playback
 * going on after the audio device is lost, stopping on a restart with no intent, and stopping
 * after sessions fail.
 */
package jp.solvolor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import jp.solvolor.gui.main.AppRun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

public class PlayerServiceTest extends AppRun {
	@Test
	public void playsTheStationShowsTheNotificationAndPublishesTheState() {
		long loud = Phone.Speaker.loudSamples.get();
		listen(1);
		// 96000 loud samples is half of one two-second 48 kHz stereo segment (192000 shorts),
		// enough to show audio is flowing.
		waitFor("audio", () -> Phone.Speaker.loudSamples.get() > loud + 96000);
		assertTrue(app().isPlayerRunning());
		Notification n = shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("さくらラジオの再生を開始します", n.tickerText.toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// The audio device goes away: the open track's writes fail, and a new track plays on.
		Phone.Speaker.lostBefore = System.nanoTime();
		// Counting afresh from here means only writes to tracks opened after the loss can pass the
		// wait.
		long lost = Phone.Speaker.loudSamples.get();
		waitFor("audio on a new track", () -> Phone.Speaker.loudSamples.get() > lost + 96000);
	}

	@Test
	public void aRestartWithNoIntentStopsTheService() {
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void fiveFailedSessionsStopWithTheSessionErrorToast() {
		firstRun();
		System.setProperty("http.proxyPort", "9");
		tapRow(jp.solvolor.gui.main.R.id.ListView, 0);
		waitFor("session error", () -> "配信サーバーに接続できないため停止しました".equals(ShadowToast.getTextOfLatestToast()));
		// Phone.pump destroys a service that has stopped itself, so no service is left behind.
		assertTrue(!app().isPlayerRunning() && Phone.service() == null);
	}
}
