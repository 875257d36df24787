package jp.solvolor.gui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimetableViewGuiTest {
	@Test
	public void showsProgrammeFromIntent() {
		Intent intent = new Intent();
		intent.putExtra("broadsttime", "05:30");
		intent.putExtra("broadedtime", "06:00");
		intent.putExtra("title", "Morning Show");
		intent.putExtra("desc", "News and music");
		TimetableViewGui gui = Robolectric.buildActivity(TimetableViewGui.class, intent).setup().get();
		String html = shadowOf((WebView) gui.findViewById(R.id.Timetableweb)).getLastLoadData().data;
		assertTrue(html, html.contains("05:30-06:00") && html.contains("Morning Show") && html.contains("News and music"));
	}
}
