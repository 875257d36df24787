package standin;

import android.content.Intent;

import jp.solvolor.gui.main.StartSolvolorGui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the app from its launcher on the stand-in phone (Phone), against the stand-in
 * servers (StandInServer), and prints each screen it reaches until the app waits for the user.
 * Run: mvn test -Dtest=AppHost [-Dlat=35.68 -Dlon=139.76]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() throws Exception {
		Phone.verbose = true;
		Phone.boot(Double.parseDouble(System.getProperty("lat", "35.68")), Double.parseDouble(System.getProperty("lon", "139.76")));
		Phone.launch(StartSolvolorGui.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Phone.settle(10000);
	}
}
