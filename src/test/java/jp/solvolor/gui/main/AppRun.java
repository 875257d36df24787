/*
 * Base class for the Robolectric tests: each test boots Phone at TOKYO's coordinates before it
 * runs and shuts Phone down after it. The helpers drive the app only through its launcher, views,
 * list rows and dialogs. Each action helper pumps Phone afterwards so posted work runs before the
 * next assertion, and waitFor pumps until its condition holds or 30 seconds pass.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;
import standin.StandInServer;
import unnamed.PlaybackController;

/** Runs the app on the stand-in phone from its launcher, as a user does; shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	/**
	 * The first area is the one the boot coordinates fall in, so a first run's area check chooses
	 * TOKYO.
	 */
	protected static final StandInServer.Area TOKYO = StandInServer.AREAS[0];
	protected static final StandInServer.Area OSAKA = StandInServer.AREAS[1];

	@Before
	public void boot() throws Exception {
		Phone.boot(TOKYO.latitude, TOKYO.longitude);
	}

	@After
	public void close() {
		Phone.shutdown();
	}

	protected static void waitFor(String what, BooleanSupplier condition) {
		// On timeout the message carries the front screen's description, or "no screen" when
		// nothing is in front, so a failed wait shows what was visible.
		assertTrue(what + "\n" + (Phone.front() == null ? "no screen" : screen()), Phone.pumpUntil(condition, 30000));
	}

	protected static void start() {
		// Started with the MAIN action and LAUNCHER category, the way the home screen starts it.
		Phone.launch(StartSolvolorGui.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** A first run: the area check, then the station select screen. */
	protected static BroadcastingStationSelectGui firstRun() {
		start();
		waitFor("station select", () -> Phone.front() instanceof BroadcastingStationSelectGui);
		return (BroadcastingStationSelectGui) Phone.front();
	}

	/** Taps a station of the select screen: its broadcast list opens and its topics load. */
	protected static SolvolorBroadcastListGui listen(int row) {
		// Starts the app only when the select screen is not already in front; a test already on
		// that screen reuses it.
		if (!(Phone.front() instanceof BroadcastingStationSelectGui)) {
			firstRun();
		}
		tapRow(R.id.ListView, row);
		// row indexes TOKYO.stations, so it must match the select list's order; the wait ends once
		// the broadcast list shows that station's event heading.
		waitFor("topics", () -> Phone.front() instanceof SolvolorBroadcastListGui && shows(TOKYO.stations[row].name + "のイベント情報"));
		return (SolvolorBroadcastListGui) Phone.front();
	}

	protected static void tapRow(int list, int row) {
		// The item click goes through the ListView's shadow, and the pump lets the screen switch
		// happen before the caller continues.
		shadowOf((ListView) Phone.front().findViewById(list)).performItemClick(row);
		Phone.pump();
	}

	protected static void click(int id) {
		Phone.front().findViewById(id).performClick();
		Phone.pump();
	}

	/** Picks an entry of the dialog on top. */
	protected static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Phone.pump();
	}

	protected static String screen() {
		return Phone.describe(Phone.front());
	}

	protected static boolean shows(String text) {
		return Phone.front() != null && screen().contains(text);
	}

	/** The app's own view of its settings and player, as a screen sees them. */
	protected static PlaybackController app() {
		// Builds a new PlaybackController over the front screen on every call, passing null and 0
		// as they stand; tests use it to read prefs and player state.
		return new PlaybackController(Phone.front(), null, 0);
	}

	protected static String lastStation() {
		// Reads the station-id extra of the latest recorded service start; with no start recorded,
		// get(-1) throws.
		return Phone.serviceStarts.get(Phone.serviceStarts.size() - 1).getStringExtra("station-id");
	}
}
