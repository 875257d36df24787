package jp.solvolor.gui.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Phone;

public class ApplicationInfoGuiTest extends AppRun {
	@Test
	public void showsTheVersionAndTheLegalText() {
		listen(0);
		click(R.id.FMappinfo);
		assertTrue(Phone.front() instanceof ApplicationInfoGui);
		assertTrue(screen(), screen().contains("バージョン 1.0\n  Solvolor  番組表・トピックス・放送音声の著作権は"));
	}
}
