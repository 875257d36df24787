/*
 * Shows one station's program list for today or tomorrow, and fetches the area's program guide
 * when no fresh cached copy exists. refresh() is the hub: station switches, day changes and
 * onStart all go through it. It either re-marks the on-air rows of the list already shown, fills
 * the list from epgCache, or shows a loading row and starts a TimetableLoadTask for the key
 * "station.day". fetchEpg stores a cached timetable for every station in the response, so later
 * station switches on the same day can be served from epgCache. Cache entries expire after ten
 * minutes, and redisplaying the same key within three minutes skips even the cache lookup.
 */
package jp.solvolor.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import unnamed.LocationStore;
import unnamed.CachedTimetable;
import unnamed.SolvolorXmlParser;
import unnamed.HttpLoader;
import unnamed.Logger;
import unnamed.NoOpClickListener;
import unnamed.PlaybackController;
import unnamed.ProgramInfo;
import unnamed.TimetableAppInfoClickListener;
import unnamed.TimetableItem;
import unnamed.TimetableItemClickListener;
import unnamed.TimetableListAdapter;
import unnamed.TimetableLoadTask;
import unnamed.TimetableMemoClickListener;
import unnamed.TimetableNextStationClickListener;
import unnamed.TimetableNowOnAirClickListener;
import unnamed.TimetablePrevStationClickListener;
import unnamed.TimetableSwipeListener;
import unnamed.TimetableSwitchStationListener;
import unnamed.TimetableTodayClickListener;
import unnamed.TimetableTomorrowClickListener;

public class TimetableListGui extends Activity {
	/**
	 * Parses the fourteen-digit start and end stamps of program entries; the Japanese locale fixes
	 * the parsing rules, but the time zone is the device default.
	 */
	private static SimpleDateFormat broadTimeFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.JAPAN);

	// Marks the item as on air if current lies within its broadcast time; returns true if the flag changed
	private static boolean updateOnAirState(final long current, final TimetableItem ti) {
		final boolean prev = ti.onAir;
		// The interval is half-open: a program ending at 10:00 is no longer on air at 10:00, while
		// the next one starting at 10:00 is.
		ti.onAir = current >= ti.startMillis && current < ti.endMillis;
		// Reporting a change lets refresh skip notifyDataSetChanged when no row's flag moved.
		return prev != ti.onAir;
	}

	private static Logger logger = new Logger(LocationStore.lookupString(11));

	public PlaybackController controller;
	public TimetableListAdapter adapter;

	private TimetableListGui activity = this;
	private Button currentStationButton;
	private Button todayButton;
	private Button tomorrowButton;
	private String dayMode;
	private ListView timetableList;
	private GestureDetector gestureDetector;
	/**
	 * Maps "station.day" keys to CachedTimetable values; as a raw map, readers must cast what they
	 * get.
	 */
	private HashMap epgCache = new HashMap();

	private ImageView broadcastIcon;

	private void applyIntent(final Intent receivedIntent) {
		controller = new PlaybackController(this, receivedIntent, 2);
		// Station id to icon bitmap, read by refresh; it is rebuilt together with the controller
		// for each new intent.
		stationBitmaps = controller.buildStationMap();
	}

	private void cancelFetch() {
		// Before the first fetch starts, fetchTask is null and there is nothing to stop.
		if (fetchTask != null) {
			fetchTask.stopAndAwait(logger, "timetable_task");
		}
	}

	public final String fetchEpg(HttpLoader loader, final String requestedKey, String day) {
		try {
			// The request carries the controller's area id and the day mode, so one response
			// covers every station of the area for that day.
			final byte[] data = loader
					.fetch(String.format(
							"http://epg.example:80/epg/newepg/epgapi.php?area_id=%1$s&mode=%2$s",
							controller.getAreaId(), day));
			// An empty result is reported like a failure, with null, and nothing is cached.
			if (data == null) {
				return null;
			}

			// The body is decoded as UTF-8, and the parser groups its programs by station name.
			final Map<String, ArrayList<ProgramInfo>> map = SolvolorXmlParser.parseStationMap(new String(
					data, "UTF-8"));

			// Every station in the response is cached, not only the one asked for; requestedKey
			// itself is never looked up and is returned whenever parsing completes.
			for (final Map.Entry<String, ArrayList<ProgramInfo>> e : map.entrySet()) {
				final String stationName = e.getKey();
				final CachedTimetable ct = new CachedTimetable(this);
				ArrayList<TimetableItem> items;
				TimetableItem ti;
				ct.items = items = new ArrayList<TimetableItem>();

				for (final ProgramInfo pi : e.getValue()) {
					ti = new TimetableItem();
					ti.title = pi.title;
					ti.description = pi.description;
					ti.info = pi.info;
					ti.genre = pi.genre;
					ti.performer = pi.performer;
					// If a stamp does not match broadTimeFormat, the parse throws, and the catch
					// returns null; stations already stored stay cached, and the rest of the
					// response is dropped.
					ti.startMillis = broadTimeFormat.parse(pi.startDateTime).getTime();
					// The field is read as four characters HHmm, so "0530" becomes "05:30"; a
					// shorter string throws and ends in the catch below.
					ti.broadStartTime = String.format("%s:%s", pi.startHourMinute.substring(0, 2),
							pi.startHourMinute.substring(2, 4));
					ti.endMillis = broadTimeFormat.parse(pi.endDateTime).getTime();
					ti.broadEndTime = String.format("%s:%s", pi.endHourMinute.substring(0, 2),
							pi.endHourMinute.substring(2, 4));

					items.add(ti);
				}
				// The stamp is taken after all items are built; getCachedPrograms measures expiry
				// from it.
				ct.timestamp = System.currentTimeMillis();

				// This key must match the one refresh builds from controller.stationId and
				// dayMode, so cache hits need the response's station names to equal those ids.
				final String key = String.format("%s.%s", stationName, day);
				// put replaces any older entry for the key, which renews its timestamp.
				epgCache.put(key, ct);
			}

			return requestedKey;

		} catch (final Throwable e) {
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * cachedKey and lastRefreshMillis record what showPrograms last displayed; refresh's fast path
	 * compares against them.
	 */
	private String cachedKey = null;
	private long lastRefreshMillis = 0;
	private TimetableLoadTask fetchTask;
	private HashMap stationBitmaps;

	/**
	 * Returns null both for a missing key and for an expired one, so the caller fetches again in
	 * either case. The limit is 600,000 ms: an entry stamped at t is returned at t+599,999 and
	 * refused at t+600,000. Expired entries stay in the map until a fetch overwrites them.
	 */
	public final ArrayList getCachedPrograms(final String key, final long now) {
		if (!epgCache.containsKey(key)) {
			return null;
		}

		final CachedTimetable ct = (CachedTimetable) epgCache.get(key);
		if (now - ct.timestamp >= 10 * 60 * 1000) {
			return null; // expired
		}
		return ct.items;
	}

	private void refresh() {
		// Any fetch in progress is stopped first, so only a task for the newest key is left
		// running.
		cancelFetch();

		currentStationButton.setText(getString(controller.isPlayingCurrentStation() ? R.string.CurrentStation : R.string.AssignCurrentStation));


		//Change Station Icon
		final String stationId = controller.stationId;
		final Bitmap bm = (Bitmap) stationBitmaps.get(stationId);
		if (bm != null) {
			broadcastIcon.setImageBitmap(bm);
		}

		final long now = System.currentTimeMillis();
		final String key = String.format("%s.%s", controller.stationId, dayMode);
		// Fast path: the same station and day were shown less than 180,000 ms ago. Because
		// lastRefreshMillis is reset here, refreshes that keep coming within three minutes keep
		// reusing the displayed list.
		if (key.equals(cachedKey) && (now - lastRefreshMillis < 3 * 60 * 1000)) {
			lastRefreshMillis = now;

			// update onAir highlight without any additional fetch
			final int n = adapter.getCount();
			TimetableItem ti;
			int currentPos = -1;
			boolean changed = false;
			for (int i = 0; i < n; i++) {
				ti = (TimetableItem) adapter.getItem(i);
				// The update runs before the OR, so every item is updated even after a change has
				// been found.
				changed = updateOnAirState(now, ti) || changed;
				if (ti.onAir) {
					currentPos = i;
				}
			}
			if (changed) {
				adapter.notifyDataSetChanged();
			}
			// When several rows are flagged, the last one wins; a selection at 5 scrolls to 4,
			// leaving one earlier row visible above the on-air one.
			if (currentPos != -1) {
				timetableList
						.setSelection(currentPos > 0 ? currentPos - 1 : currentPos);
			}
			return;
		}

		// A cache miss or an expired entry falls through to a fresh fetch.
		final ArrayList programs = getCachedPrograms(key, now);
		if (programs != null) {
			showPrograms(key, now, programs);
		} else {
			// add dummy item while loading	data
			final TimetableItem ti = new TimetableItem();
			ti.title = getString(R.string.DataProgress);

			adapter.clear();
			adapter.add(ti);
			adapter.notifyDataSetChanged();
			fetchTask = new TimetableLoadTask(this, key, dayMode);
			fetchTask.start();
		}
	}

	public final void selectNextStation() {
		// refresh redraws the icon, the button label and the list for the new station id.
		controller.stationId = controller.getNextStationId();

		refresh();
	}

	public final void setDay(final String mode) {
		try {
			// A null mode keeps the current day but still relabels the buttons and refreshes,
			// which is how onStart redraws; a non-null mode equal to the current one returns at
			// once.
			if(mode != null && this.dayMode.equals(mode))return;
			if(mode != null && !this.dayMode.equals(mode)){
				this.dayMode = mode;
			}
			
			Date date=new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			todayButton.setText(sdf.format(date));
			Calendar cal=Calendar.getInstance();
			cal.setTime(date);
			// Calendar rolls the month and year over, so the last day of a month labels tomorrow
			// as the first of the next.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			tomorrowButton.setText(sdf.format(cal.getTime()));
			
			// Any mode other than "today" highlights the tomorrow button.
			if(dayMode.equals("today")){
				Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(),R.drawable.blue_btn_left_on);
				todayButton.setBackgroundDrawable(new BitmapDrawable(bitmap1));
				Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.blue_btn_right);
				tomorrowButton.setBackgroundDrawable(new BitmapDrawable(bitmap2));
				this.todayButton.setTextColor(Color.WHITE);
				this.tomorrowButton.setTextColor(Color.LTGRAY);

			}else{
				Bitmap bitmap1 = BitmapFactory.decodeResource(this.getResources(),R.drawable.blue_btn_left);
				todayButton.setBackgroundDrawable(new BitmapDrawable(bitmap1));
				Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.blue_btn_right_on);
				tomorrowButton.setBackgroundDrawable(new BitmapDrawable(bitmap2));
				this.todayButton.setTextColor(Color.LTGRAY);
				this.tomorrowButton.setTextColor(Color.WHITE);
			}
			refresh();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void showPrograms(final String key, final long now, final ArrayList programs) {
		// Recording the key and time here is what lets a later refresh of the same key take the
		// fast path.
		cachedKey = key;
		lastRefreshMillis = now;

		adapter.clear();
		int currentPos = -1;
		int pos = 0;
		TimetableItem ti;
		for (Iterator it = programs.iterator(); it.hasNext();) {
			ti = (TimetableItem) it.next();
			// The adapter holds the same item objects as epgCache, so the on-air flags set here
			// also persist in the cache.
			updateOnAirState(now, ti);
			if (ti.onAir) {
				currentPos = pos;
			}
			adapter.add(ti);
			pos++;
		}
		adapter.notifyDataSetChanged();

		if (currentPos != -1) {
			// select on-air program
			timetableList.setSelection(currentPos > 0 ? currentPos - 1 : currentPos);
		}
	}

	public final void selectPrevStation() {
		controller.stationId = controller.getPrevStationId();

		refresh();
	}

	/**
	 * Wires up the buttons, the swipe detector and an empty adapter, starts dayMode as "today",
	 * and builds the controller last. Everything runs in one try, so a failure leaves later fields
	 * null. The list is first filled by onStart through setDay(null).
	 */
	public void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.timetablelistgui);

			((Button) findViewById(R.id.FMnowonair)).setOnClickListener(new TimetableNowOnAirClickListener(this));
			((Button) findViewById(R.id.FMtimetable)).setOnClickListener(new NoOpClickListener(this));

			((Button) findViewById(R.id.FMmeno)).setOnClickListener(new TimetableMemoClickListener(this));

			((Button) findViewById(R.id.FMappinfo)).setOnClickListener(new TimetableAppInfoClickListener(this));

			((ImageButton) findViewById(R.id.Button11)).setOnClickListener(new TimetablePrevStationClickListener(this));

			((ImageButton) findViewById(R.id.Button12)).setOnClickListener(new TimetableNextStationClickListener(this));

			this.broadcastIcon = ((ImageView) findViewById(R.id.broadicon));
			currentStationButton = ((Button) findViewById(R.id.Button03));
			todayButton = ((Button) findViewById(R.id.Button01));
			tomorrowButton = ((Button) findViewById(R.id.Button02));
			timetableList = ((ListView) findViewById(R.id.Timetablelist));

			currentStationButton.setOnClickListener(new TimetableSwitchStationListener(this));
			todayButton.setOnClickListener(new TimetableTodayClickListener(this));
			tomorrowButton.setOnClickListener(new TimetableTomorrowClickListener(this));
			dayMode = "today";

			gestureDetector = new GestureDetector(new TimetableSwipeListener(this));
			adapter = new TimetableListAdapter(activity, R.layout.timetablelistguimainlist,
					new ArrayList());
			timetableList.setAdapter(adapter);
			timetableList.setOnItemClickListener(new TimetableItemClickListener(this));

			applyIntent(getIntent());
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The controller sees key events first; if it returns true the event is consumed.
		if (controller.onKeyDown(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (controller.onKeyUp(keyCode, event)) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	protected void onNewIntent(final Intent receivedIntent) {
		super.onNewIntent(receivedIntent);
		try {
			// This replaces the controller and the station bitmaps but does not redraw; the list
			// changes only on the next refresh.
			applyIntent(receivedIntent);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	protected void onPause() {
		// onPause and onResume pair the controller's cancelUpdate and startUpdate calls.
		controller.cancelUpdate();

		super.onPause();
	}

	protected void onResume() {
		super.onResume();

		controller.startUpdate(null);
	}

	protected void onStart() {
		super.onStart();
		try {
			setDay(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void onStop() {
		super.onStop();

		try { 
			// Stopping the fetch here means no load runs while the screen is hidden; onStart
			// refreshes again on return.
			cancelFetch();
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean onTouchEvent(final MotionEvent motionevent) {
		// Touches are passed to the swipe detector first; if it handles the gesture, the event is
		// consumed.
		if (gestureDetector.onTouchEvent(motionevent)) {
			return true;
		}

		return super.onTouchEvent(motionevent);
	}

}
