/*
 * Walks the select screen: a first run lists the logos with no saved mark, tapping row 1 plays
 * SAKURARADIO, and Button01 returns to the select screen with row 1 marked.
 */
package jp.solvolor.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Phone;

public class BroadcastingStationSelectGuiTest extends AppRun {
	@Test
	public void listsLogosMarksTheSavedStationAndATapPlaysIt() {
		firstRun();
		// Before any station is chosen, no row carries the 24x24 mark image.
		assertFalse(screen(), screen().contains("#E64A19"));
		tapRow(R.id.ListView, 1);
		assertTrue(Phone.front() instanceof SolvolorBroadcastListGui);
		// The service may be recorded only after the tap returns, so the test waits up to five
		// seconds if none is there yet.
		assertTrue(Phone.serviceStarts.size() > 0 || Phone.pumpUntil(() -> Phone.serviceStarts.size() > 0, 5000));
		assertEquals("SAKURARADIO", lastStation());
		click(R.id.Button01);
		assertTrue(Phone.front() instanceof BroadcastingStationSelectGui);
		assertTrue(screen(), screen().contains("row 1: image 160x48 #C2185B | image 24x24 #E64A19\n  row 2: image 160x48 #2E7D32\n"));
	}
}
