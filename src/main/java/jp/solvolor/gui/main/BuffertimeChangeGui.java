/*
 * Lets the user pick a buffer time from four fixed choices and puts a check icon on the one
 * currently stored. onCreate wires the close button and builds a PlaybackController from the
 * intent. onStart reads the stored value from the controller's preferences and rebuilds the list
 * each time the screen becomes visible. Item clicks and the close button are handled by separate
 * listener objects that receive this activity.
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

import unnamed.BufferTimeAdapter;
import unnamed.BuffertimeCloseListener;
import unnamed.BuffertimeItemClickListener;
import unnamed.NamedIcon;
import unnamed.PlaybackController;

/**
 * バッファ時間選択GUI
 */
public class BuffertimeChangeGui extends Activity {
	/**
	 * Flat pairs: each even index holds a buffer value and the following odd index holds the
	 * string resource for its label, so the length must stay even.
	 */
	public static final int[] choices = new int[] { 15, R.string.BufferTimeChoice15,
			30, R.string.BufferTimeChoice30, 60, R.string.BufferTimeChoice60,
			180, R.string.BufferTimeChoice180, };

	/** 現在の選択値 */
	public int bufferTime;

	public PlaybackController controller;

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.buffertimechangegui);

			Button btn = (Button) findViewById(R.id.Button01) ;
			btn.setOnClickListener(new BuffertimeCloseListener(this));
			initController(getIntent());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Falls back to 15 when no value is stored, which matches the first choice.
			this.bufferTime = controller.getPrefs().getInt(
					PlaybackController.bufferDurationKey, 15);
			populateList();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void populateList() {

		ListView listView = (ListView) findViewById(R.id.Buffertimelist);
		BufferTimeAdapter adapter = new BufferTimeAdapter(this, R.layout.buffertimechangeguimainlist,
				new ArrayList<NamedIcon>());

		// Steps two entries at a time over the pairs; with 8 entries, i takes 0, 2, 4 and 6, which
		// gives four rows.
		for (int i =0; i < choices.length; i+=2) {
			int choice = choices[i];
			int resource = choices[i+1];
			String label = getString(resource);
			NamedIcon pair = new NamedIcon();
			pair.label = label;
			// Only an exact match gets the check, so a stored value outside choices, such as 45,
			// leaves every row unchecked.
			if (choice == this.bufferTime) {
				//チェックアイコンを選択
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.check_icon);
				pair.icon = new BitmapDrawable(bmp);
			}
			adapter.add(pair);
		}
		// A new adapter replaces the old one on each onStart, so the check mark follows the latest
		// stored value.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BuffertimeItemClickListener(this));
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
		// This screen does not override onPause or onResume, so it never starts or cancels
		// controller updates.
		controller = new PlaybackController(this, intent, 6);
	}
}
