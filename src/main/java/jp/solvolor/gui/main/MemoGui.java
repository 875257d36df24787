/*
 * Shows the saved memos in a list, or reports a storage error in a dialog. onCreate wires four
 * navigation buttons and the memo item click listener and creates a PlaybackController from the
 * intent. onStart reloads the memos through MemoStorage each time the screen becomes visible, so
 * the list reflects changes made on other screens. Key events go to the controller first, and
 * controller updates stop in onPause and restart in onResume.
 */
package jp.solvolor.gui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.MemoAppInfoListener;
import unnamed.MemoItemClickListener;
import unnamed.MemoListAdapter;
import unnamed.MemoNoOpClickListener;
import unnamed.MemoNowOnAirListener;
import unnamed.MemoStorage;
import unnamed.MemoTimetableListener;
import unnamed.PlaybackController;

/**
 * メモ一覧画面クラス
 */
public class MemoGui extends Activity {
	public PlaybackController controller;

	/** ListView */
	public ListView memoList;

	/** this ,内部クラス用 */
	public MemoGui self = this;

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// タイトル非表示
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			this.setContentView(R.layout.memogui);

			// FM局選択ボタン
			((Button) findViewById(R.id.FMnowonair))
			.setOnClickListener(new MemoNowOnAirListener(
					this));
			// タイムテーブルボタン
			((Button) findViewById(R.id.FMtimetable))
					.setOnClickListener(new MemoTimetableListener(
							this));
			// メモボタン
			((Button) findViewById(R.id.FMmeno))
					.setOnClickListener(new MemoNoOpClickListener(
							this));
			// アプリ情報ボタン
			((Button) findViewById(R.id.FMappinfo))
					.setOnClickListener(new MemoAppInfoListener(
							this));
			// memoList is assigned here and read in onStart, which Android calls after onCreate.
			memoList = (ListView) findViewById(R.id.ListView);
			memoList.setOnItemClickListener(new MemoItemClickListener(
					this));

			initController(getIntent());
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// A raw list that loadMemos fills in place; the integer it returns decides what is shown.
		ArrayList memos = new ArrayList();
		int result = MemoStorage.loadMemos(this, memos);

		// Result 1 shows the loaded memos, result 2 shows the SD card error dialog, and any other
		// code leaves the list unchanged with no message.
		if (result == 1) {
			MemoListAdapter adapter = new MemoListAdapter(self,
					R.layout.memoguimainlist, memos);
			memoList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else if (result == 2) {
			AlertDialog.Builder ad = new AlertDialog.Builder(self);
			ad.setTitle(this.getString(R.string.Error));
			ad.setMessage(this.getString(R.string.gui05_v_msg_sdcardnoerror));
			// A null listener means the OK button only dismisses the dialog.
			ad.setPositiveButton(this.getString(R.string.OK), null);
			ad.show();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return controller.onKeyDown(keyCode, event) ? true : super.onKeyDown(
				keyCode, event);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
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

	@Override
	protected void onPause() {
		// Stops controller updates while the screen is not in the foreground.
		controller.cancelUpdate();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.startUpdate(null);
	}

	private void initController(Intent intent) {
		// Each call creates a new controller, replacing any controller built from an earlier
		// intent.
		controller = new PlaybackController(this, intent, 3);
	}

}
