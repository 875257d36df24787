/*
 * Lists broadcasting stations with their icons and marks the currently saved station with an
 * alternate icon. onCreate wires four navigation buttons and the item click listener, then
 * initController builds a PlaybackController from the intent and replaces the list adapter using
 * the controller's station map and id list. onNewIntent repeats that step, so both the controller
 * and the list follow a new intent. Key events go to the controller before the default handling,
 * and controller updates stop in onPause and restart in onResume.
 */
package jp.solvolor.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DrawablePair;
import unnamed.PlaybackController;
import unnamed.StationAdapter;
import unnamed.StationSelectAppInfoListener;
import unnamed.StationSelectItemClickListener;
import unnamed.StationSelectMemoListener;
import unnamed.StationSelectNowOnAirListener;
import unnamed.StationSelectTimetableListener;

/**
 * 局選択GUI
 */
public class BroadcastingStationSelectGui extends Activity {
	public PlaybackController controller;
	/**
	 * Holds this activity, which buildAdapter uses as the Context for the adapter and for resource
	 * lookups.
	 */
	private BroadcastingStationSelectGui self = this;

	// GUI
	private ListView stationList;

	private final HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			/* タイトル非表示 */
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.broadcastingstationselectgui);
			// FM局選択ボタン
			((Button) findViewById(R.id.FMnowonair))
					.setOnClickListener(new StationSelectNowOnAirListener(this));
			// タイムテーブルボタン
			((Button) findViewById(R.id.FMtimetable))
					.setOnClickListener(new StationSelectTimetableListener(
							this));
			// メモボタン
			((Button) findViewById(R.id.FMmeno))
					.setOnClickListener(new StationSelectMemoListener(
							this));
			// アプリ情報ボタン
			((Button) findViewById(R.id.FMappinfo))
					.setOnClickListener(new StationSelectAppInfoListener(
							this));
			// リスト
			stationList = (ListView) findViewById(R.id.ListView);
			// stationList must be assigned before initController runs, because initController sets
			// its adapter.
			stationList
					.setOnItemClickListener(new StationSelectItemClickListener(
							this));

			initController(getIntent());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		// Rebuilding the controller also rebuilds the list, so the marked row follows the saved
		// station id of the new intent.
		initController(intent);
	}

	@Override
	protected void onPause() {
		controller.cancelUpdate();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.startUpdate(null);
	}

	private void initController(Intent intent) {
		controller = new PlaybackController(this, intent, 8);
		// The adapter is built from scratch on each call, and the controller's saved station id
		// decides which row gets the marker icon.
		stationList.setAdapter(buildAdapter(controller.getSavedStationId()));
	}

	public final boolean isFilterActive() {
		// Returns true only when stationId is both non-null and non-empty, so null and "" both
		// mean no filter.
		return (controller.stationId != null && controller.stationId.length() > 0);
	}

	private StationAdapter buildAdapter(final String selectedStationId) {
		StationAdapter adapter = new StationAdapter(self,
				R.layout.broadcastingstationselectguimainlist,
				new ArrayList<DrawablePair>());

		// A raw map from station id to Bitmap; the cast in the loop below relies on those value
		// types.
		HashMap iconMap = controller.buildStationMap();
		// The order of this list sets the row order, while the map only supplies the icons.
		ArrayList<String> stationIds = (ArrayList<String>) controller.getStationIds();

		/* リスト作成 */
		for (String id : stationIds) {
			// Each row has its own try, so if building one row fails, only that row is logged and
			// left out and the rest of the list is still built.
			try {
				DrawablePair pair = new DrawablePair();
				pair.icon = new BitmapDrawable((Bitmap) iconMap.get(id));

				// equals is called on id, so a null selectedStationId matches no row; with a saved
				// id "A" among ids A and B, only row A gets the tab_nowonair altIcon.
				if (id.equals(selectedStationId)) {
					// 選択中アイコン
					Bitmap bmp = BitmapFactory.decodeResource(self.getResources(),
							R.drawable.tab_nowonair);
					pair.altIcon = new BitmapDrawable(bmp);
				}

				// A row is added only after both the icon and the optional marker have been built
				// without error.
				adapter.add(pair);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return adapter;
	}

}
