/*
 * Covers the start screen: the first-run area check that saves the area, stations and logos; later
 * runs that go straight to the saved station and play it; the exit button and the pending stop;
 * each area-check error dialog; waiting for a GPS fix; and the hourly location check, which either
 * schedules the next hour or, in another area, closes the screens and clears the schedule.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;
import unnamed.LocationFinder;
import unnamed.LocationStore;
import unnamed.PlaybackController;

public class StartSolvolorGuiTest extends AppRun {
	@Test
	public void firstRunSavesAreaStationsAndLogosAndOpensStationSelect() {
		BroadcastingStationSelectGui select = firstRun();
		assertEquals(TOKYO.id, app().getAreaId());
		assertEquals(Arrays.asList("MINATOFM", "SAKURARADIO", "JAZZTOKYO"), app().getStationIds());
		// Logos are written as app files, one per station, named by stationLogoKey.
		assertTrue(select.getFileStreamPath(LocationFinder.stationLogoKey("JAZZTOKYO")).exists());
		assertTrue(screen(), screen().contains("row 2: image 160x48 #2E7D32"));
	}

	@Test
	public void laterRunOpensTheSavedStationAndPlaysIt() {
		listen(2);
		// The relaunch after shutdown finds JAZZTOKYO already saved, so it skips station select.
		Phone.shutdown();
		start();
		waitFor("broadcast list", () -> Phone.front() instanceof SolvolorBroadcastListGui);
		assertEquals("JAZZTOKYO", ((SolvolorBroadcastListGui) Phone.front()).controller.stationId);
		waitFor("playing", () -> app().isPlayerRunning());
	}

	@Test
	public void exitButtonWhilePlayingAndPendingStopStopsThePlayer() {
		listen(0);
		waitFor("playing", () -> app().isPlayerRunning());
		// Starting again while playing brings up the start screen with its exit button visible.
		start();
		assertEquals(View.VISIBLE, Phone.front().findViewById(R.id.ButtonExit).getVisibility());
		click(R.id.ButtonExit);
		waitFor("start closed", () -> Phone.front() instanceof SolvolorBroadcastListGui);
		// The exit button here closes only the start screen; the player keeps running.
		assertTrue(app().isPlayerRunning());

		// With a pending stop of 1 stored, the next start stops the player and closes.
		app().editPrefs().putLong(PlaybackController.pendingStopKey, 1).commit();
		start();
		waitFor("stopped and closed", () -> !(Phone.front() instanceof StartSolvolorGui) && !app().isPlayerRunning());
		assertFalse(app().clearOffTimerFlag());
	}

	@Test
	public void areaCheckErrorsShowTheirDialogAndCloseEndsTheStart() {
		// Each case changes Phone's network and GPS state before it starts; the settings carry
		// over to later cases, and mockLocationAllowed is set for one case and cleared in the
		// next.
		failsWith(R.string.E_CouldNotConnectInternet, () -> Phone.network(false, false));
		failsWith(R.string.E_CouldNotIPLocation, () -> {
			Phone.network(false, true);
			Phone.gps(false);
		});
		failsWith(R.string.E_MockLocation, () -> {
			Phone.network(true, false);
			Phone.gps(true);
			Phone.Gps.mockLocationAllowed = true;
		});
		failsWith(R.string.E_OutOfArea, () -> {
			Phone.Gps.mockLocationAllowed = false;
			// A fix at 0, 0 falls in none of the areas, so the out-of-area error shows.
			Phone.gpsFix(0.0, 0.0);
		});
	}

	@Test
	public void onMobileDataTheStartShowsTheSatellitesUntilTheGpsFixComes() {
		Phone.network(false, true);
		Phone.gpsFix(null, null);
		// The expected line is built from 3, the number of satellite values, and 31, which is 31.6
		// with its fraction dropped.
		Phone.Gps.satellites = new float[] {31.6f, 24f, 12.5f};
		start();
		String line = Phone.app().getString(R.string.GettingGeoLocation2, 3, 31);
		waitFor(line, () -> shows(line));
		// Once the fix arrives, the check goes on to station select.
		Phone.gpsFix(TOKYO.latitude, TOKYO.longitude);
		waitFor("station select", () -> Phone.front() instanceof BroadcastingStationSelectGui);
		assertTrue(screen(), screen().contains("row 2: image 160x48 #2E7D32"));
	}

	/**
	 * Applies the device setup, starts the app, waits for the error text, then presses the
	 * dialog's positive button, which must leave no screen in front.
	 */
	private static void failsWith(int message, Runnable device) {
		device.run();
		start();
		String text = Phone.app().getString(message);
		waitFor(text, () -> shows(text));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.pump();
		assertNull(Phone.front());
	}

	@Test
	public void hourlyCheckSavesTheLocationAndSchedulesTheNextHour() {
		firstRun();
		String[] before = LocationStore.loadLocation(Phone.app());
		Phone.gpsFix(TOKYO.latitude + 0.1, TOKYO.longitude);
		// An update time half a second ahead makes the hourly check fall due right after the tap.
		app().editPrefs().putLong(PlaybackController.updateTimeKey, System.currentTimeMillis() + 500).commit();
		tapRow(R.id.ListView, 0);
		// soon is 3000000 ms, which is 50 minutes, ahead, so a stored time past it shows the next
		// check was set about an hour out.
		long soon = System.currentTimeMillis() + 3000000;
		waitFor("next hour", () -> app().getPrefs().getLong(PlaybackController.updateTimeKey, 0) > soon);
		// The fix moved 0.1 degree north must be saved as a new location.
		assertFalse(Arrays.equals(before, LocationStore.loadLocation(Phone.app())));
		assertTrue(Phone.front() instanceof SolvolorBroadcastListGui);
	}

	@Test
	public void hourlyCheckInAnotherAreaClearsTheScheduleAndClosesTheScreen() {
		firstRun();
		Phone.gpsFix(OSAKA.latitude, OSAKA.longitude);
		app().editPrefs().putLong(PlaybackController.updateTimeKey, System.currentTimeMillis() + 500).commit();
		tapRow(R.id.ListView, 0);
		// In OSAKA the check closes the screens back to the start screen and stores 0 as the
		// update time.
		waitFor("screens closed", () -> Phone.front() instanceof StartSolvolorGui);
		assertEquals(0, app().getPrefs().getLong(PlaybackController.updateTimeKey, -1));
	}
}
