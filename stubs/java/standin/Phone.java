package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import jp.solvolor.service.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone that hosts the app under Robolectric. Its device part: GPS on or off with a
 * fix and the satellites in view, Wi-Fi or mobile data with their type names, test location
 * providers that refuse the app unless mock locations are allowed, an audio track that takes 16-bit
 * writes, and sticky broadcasts that can be removed (the shadows are set in robolectric.properties).
 * Its system part: it starts the activities and the service that the app asks for, brings back the
 * screen below one that finishes, and runs the main looper with the clock going. The tests and the
 * start (AppHost) share it.
 */
public final class Phone {
	/**
	 * setTestProviderEnabled is refused, as a phone refuses an app that isn't the mock-location app.
	 * GPS status listeners are taken, as a phone takes them from an app that targets SDK 30 or less,
	 * and get the satellites in view (their SNRs) each second while they are registered.
	 */
	@Implements(LocationManager.class)
	public static class Gps extends ShadowLocationManager {
		public static volatile boolean mockLocationAllowed;
		public static volatile float[] satellites = {};
		private final Set<GpsStatus.Listener> statusListeners = new CopyOnWriteArraySet<>();
		private long statusAt;

		@Implementation
		protected void setTestProviderEnabled(String provider, boolean enabled) {
			if (!mockLocationAllowed) {
				throw new SecurityException("not the mock location app");
			}
		}

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			statusListeners.add(listener);
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			statusListeners.remove(listener);
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			GnssStatus.Builder sky = new GnssStatus.Builder();
			for (int i = 0; i < satellites.length; i++) {
				sky.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, satellites[i], 45, 0, true, true, true, false, 0, false, 0);
			}
			return GpsStatus.create(sky.build(), 0);
		}

		void sendStatus(long now) {
			if (now - statusAt >= 1000) {
				statusAt = now;
				for (GpsStatus.Listener listener : statusListeners) {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
				}
			}
		}
	}

	/**
	 * The speaker: takes every 16-bit write and counts the loud samples it plays. A track opened
	 * before lostBefore (System.nanoTime) has lost the audio device, and its writes fail as a phone's do.
	 */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		public static final AtomicLong loudSamples = new AtomicLong();
		public static volatile long lostBefore = Long.MIN_VALUE;
		private final long opened = System.nanoTime();

		@Implementation
		protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
			if (opened < lostBefore) {
				return AudioTrack.ERROR_INVALID_OPERATION;
			}
			for (int i = off; i < off + size; i++) {
				if (Math.abs(data[i]) > 1000) {
					loudSamples.incrementAndGet();
				}
			}
			return size;
		}
	}

	/** removeStickyBroadcast takes the sticky intent back, as the system does. */
	@Implements(className = "android.app.ContextImpl")
	public static class Sticky extends ShadowContextImpl {
		@Implementation
		protected void removeStickyBroadcast(Intent intent) {
			Map<String, Intent> sticky = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
					"stickyIntents");
			sticky.remove(intent.getAction());
		}
	}

	/** Screens from the bottom up; the last one is in front. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private static ServiceController<PlayerService> service;
	private static int startId;
	private static long clock;
	private static int toasts;
	private static String shown;
	private static long describedAt;
	/** Intents the app started for other apps (e.g. a web link). */
	public static final List<Intent> external = new ArrayList<>();
	/** Intents the app started the service with, in order. */
	public static final List<Intent> serviceStarts = new ArrayList<>();
	/** Prints each screen reached, its changes, dialogs and toasts (the start). */
	public static boolean verbose;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in servers and sets the phone up: Wi-Fi only and a GPS fix at lat/lon. */
	public static void boot(double lat, double lon) throws IOException {
		StandInServer.start();
		Gps.mockLocationAllowed = false;
		Gps.satellites = new float[0];
		screens.clear();
		external.clear();
		serviceStarts.clear();
		service = null;
		shown = null;
		clock = System.currentTimeMillis();
		toasts = ShadowToast.shownToastCount();
		network(true, false);
		gps(true);
		gpsFix(lat, lon);
	}

	public static void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile));
	}

	private static NetworkInfo network(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	private static Gps location() {
		return Shadow.extract(app().getSystemService(Context.LOCATION_SERVICE));
	}

	/** GPS on or off in the phone's settings. */
	public static void gps(boolean on) {
		location().setProviderEnabled("gps", on);
	}

	/** A fresh fix of 20 m accuracy, delivered to the app's GPS listeners; or none when lat is null. */
	public static void gpsFix(Double lat, Double lon) {
		Gps lm = location();
		if (lat == null) {
			lm.setLastKnownLocation("gps", null);
			return;
		}
		Location fix = new Location("gps");
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		lm.simulateLocation(fix);
	}

	/** Opens a screen as the launcher or another app would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		show(intent.setClass(app(), screen));
		return (T) front();
	}

	public static Activity front() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	public static PlayerService service() {
		return service == null ? null : service.get();
	}

	/**
	 * A screen asked with FLAG_ACTIVITY_REORDER_TO_FRONT that is already open comes to the front and
	 * gets the new intent before it restarts, as Android did up to 8.1; any other is created anew.
	 */
	private static void show(Intent intent) {
		// Only FLAG_ACTIVITY_REORDER_TO_FRONT is honoured here. CLEAR_TOP, SINGLE_TOP and manifest
		// launch modes are ignored, so such intents still stack a new screen, unlike Android.
		ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		ActivityController<? extends Activity> open = null;
		for (ActivityController<? extends Activity> s : screens) {
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
					&& s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				open = s;
			}
		}
		if (top != null) {
			top.pause();
		}
		if (open == null) {
			try {
				screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		} else if (open == top) {
			open.newIntent(intent).resume();
		} else {
			screens.remove(open);
			screens.add(open);
			open.newIntent(intent).restart().resume();
		}
		if (top != null && top != open) {
			top.stop();
		}
	}

	/** One round of the system: the clock and looper, started and stopped services and screens. */
	public static void pump() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
		clock = now;
		location().sendStatus(now);
		Intent intent;
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			// The service is destroyed here at once, bound or not, whereas Android keeps a stopped
			// service alive while clients are bound to it.
			stopService();
		}
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(PlayerService.class, intent).create();
			}
			serviceStarts.add(intent);
			service.withIntent(intent).startCommand(0, ++startId);
		}
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			stopService();
		}
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
				show(intent);
			} else {
				external.add(intent);
				say("(another app opens " + intent.getDataString() + ")");
			}
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> s = screens.get(i);
			if (s.get().isFinishing()) {
				boolean wasFront = i == screens.size() - 1;
				if (wasFront) {
					s.pause();
				}
				// The screen below is resumed, but no result is passed back to it, unlike Android,
				// which calls onActivityResult on a screen that started the finished one for a
				// result.
				screens.remove(i);
				s.stop().destroy();
				if (wasFront && !screens.isEmpty()) {
					screens.get(screens.size() - 1).restart().resume();
				}
			}
		}
		if (verbose) {
			print();
		}
	}

	private static void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	public static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pump();
			sleep(20);
		}
		return true;
	}

	public static void pumpFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		pumpUntil(() -> System.currentTimeMillis() > end, ms + 1000);
	}

	/** Runs until the front screen has looked the same for quietMs: the app waits for the user. */
	public static void settle(long quietMs) {
		String last = null;
		long since = System.currentTimeMillis();
		while (System.currentTimeMillis() - since < quietMs) {
			pumpFor(250);
			String now = front() == null ? "" : describe(front());
			if (!now.equals(last)) {
				last = now;
				since = System.currentTimeMillis();
			}
		}
	}

	/** Closes every screen and stops the service, as when the app is swiped away. */
	public static void shutdown() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> s = screens.get(i);
			if (i == screens.size() - 1) {
				s.pause();
			}
			s.stop().destroy();
		}
		screens.clear();
		stopService();
	}

	private static void print() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			say("(toast) " + ShadowToast.getTextOfLatestToast());
		}
		if (front() == null || System.currentTimeMillis() - describedAt < 300) {
			return;
		}
		describedAt = System.currentTimeMillis();
		String now = describe(front());
		if (!now.equals(shown)) {
			shown = now;
			say(now);
		}
	}

	private static void say(String s) {
		if (verbose) {
			System.out.println(s);
		}
	}

	/** The screen's name, its visible texts and images, list rows, and the dialog on top if any. */
	public static String describe(Activity screen) {
		StringBuilder b = new StringBuilder("== ").append(screen.getClass().getSimpleName()).append('\n');
		collect(screen.getWindow().getDecorView(), b);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing()) {
			AlertDialog a = (AlertDialog) d;
			b.append("  dialog: ").append(shadowOf(a).getTitle()).append(" / ").append(shadowOf(a).getMessage());
			CharSequence[] items = a.getListView() == null ? null : shadowOf(a).getItems();
			for (int i = 0; items != null && i < items.length; i++) {
				b.append(" [").append(items[i]).append(']');
			}
			b.append('\n');
		}
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof ListView) {
			Adapter adapter = ((ListView) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				collect(adapter.getView(i, null, (ListView) v), row);
				b.append("  row ").append(i).append(": ").append(row.toString().trim().replace("\n  ", " | ")).append('\n');
			}
		} else if (v instanceof WebView) {
			ShadowWebView.LoadData data = shadowOf((WebView) v).getLastLoadData();
			if (data != null) {
				b.append("  page: ").append(data.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
			}
		} else if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() > 0) {
				b.append("  ").append(text.toString().replace('\n', ' ')).append('\n');
			}
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			if (bmp != null) {
				b.append(String.format("  image %dx%d #%06X%n", bmp.getWidth(), bmp.getHeight(),
						bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) & 0xFFFFFF));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
