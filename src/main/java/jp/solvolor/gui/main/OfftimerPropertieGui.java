/*
 * Lets the user pick an off-timer duration from five fixed choices, one of which is zero, and puts
 * a check icon on the stored value. onCreate wires the close button and builds a
 * PlaybackController from the intent. onStart reads the stored value from the controller's
 * preferences and rebuilds the list each time the screen becomes visible. The choice table pairs
 * each duration with its label resource.
 */
package jp.solvolor.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.OffTimerPropertyAdapter;
import unnamed.OfftimerCloseListener;
import unnamed.OfftimerItemClickListener;
import unnamed.PlaybackController;
import unnamed.PropertyItem;

/**
 * オフタイマー時間選択GUI
 */
public class OfftimerPropertieGui extends Activity {
	/**
	 * Pairs of a duration in milliseconds and its label resource: 15 * 60 * 1000 gives 900000 for
	 * 15 minutes, and the largest value, 5400000 for 90 minutes, fits easily in an int.
	 */
	public static final int[] choices = new int[] { 0,
			R.string.OffTimerChoice0, 15 * 60 * 1000,
			R.string.OffTimerChoice15, 30 * 60 * 1000,
			R.string.OffTimerChoice30, 60 * 60 * 1000,
			R.string.OffTimerChoice60, 90 * 60 * 1000,
			R.string.OffTimerChoice90, };

	/** オフタイマー時間（単位:msec）.0の場合設定しない */
	volatile public int offTimer;

	public PlaybackController controller;

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.offtimerpropertiegui);

			Button btn = (Button) findViewById(R.id.Button01);
			btn.setOnClickListener(new OfftimerCloseListener(this));
			initController(getIntent());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Defaults to 0 when nothing is stored, which matches the first choice.
			offTimer = controller.getPrefs().getInt(
					PlaybackController.offtimerKey, 0);
			populateList();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void populateList() {
		OffTimerPropertyAdapter adapter = new OffTimerPropertyAdapter(this,
				R.layout.offtimerpropertieguimainlist,
				new ArrayList<PropertyItem>());
		ListView propertieList = (ListView) findViewById(R.id.Offtimerlist);

		// With 10 entries, i takes 0, 2, 4, 6 and 8, which gives five rows.
		for (int i = 0; i < choices.length; i += 2) {
			int choice = choices[i];
			int resource = choices[i + 1];

			String title = getString(resource);
			PropertyItem pair = new PropertyItem();
			pair.title = title;
			// The comparison is in milliseconds, so a stored 1800000 checks only the 30-minute
			// row.
			if (choice == this.offTimer) {
				// チェックアイコンを選択
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.check_icon);
				pair.icon = new BitmapDrawable(bmp);
			}
			adapter.add(pair);
		}

		propertieList.setAdapter(adapter);
		// The click listener is set again on every rebuild and receives this activity.
		propertieList.setOnItemClickListener(new OfftimerItemClickListener(
				this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return controller.onKeyDown(keyCode, event) ? true : super.onKeyDown(
				keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return controller.onKeyUp(keyCode, event) ? true : super.onKeyUp(
				keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			initController(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initController(Intent intent) {
		// Each call creates a new controller for the given intent, replacing the previous one.
		controller = new PlaybackController(this, intent, 7);
	}
}
