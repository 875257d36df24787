package jp.solvolor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import jp.solvolor.gui.main.R;

import unnamed.CancelChecker;
import unnamed.LocationStore;
import unnamed.Logger;
import unnamed.PlayerBinder;
import unnamed.ServiceStopper;
import unnamed.StreamPlayerThread;

/**
 * Background playback service. A wake lock is held from onCreate to onDestroy. At most one
 * StreamPlayerThread runs at a time. While started, a sticky "SolvolorPlayerService.State" broadcast
 * is published.
 */
public final class PlayerService extends Service {
	private static Logger logger = new Logger(LocationStore.lookupString(12));

	private NotificationManager notificationManager;
	private PowerManager.WakeLock wakeLock;
	private String appName;

	private StreamPlayerThread player;
	private Intent stateIntent = null;

	public volatile boolean sendingState = false;

	private boolean serviceStarted = false;

	/**
	 * Stops the old player (if any) and starts a new one, using the
	 * given intent.
	 */
	private void startPlayer(Intent intent) {
		// The old player is stopped and awaited before its replacement starts, so two never
		// run together. sendingState is true only during that wait.
		if (player != null) {
			sendingState = true;
			player.stopAndAwait(logger, "Controller");
			sendingState = false;
		}
		player = new StreamPlayerThread(intent, this, new ServiceStopper(this));
		player.start();
	}

	/**
	 * Any earlier sticky intent is removed first, so at most one stays sticky. Passing false
	 * leaves none.
	 */
	private void setStateBroadcast(boolean b) {
		if (stateIntent != null) {
			removeStickyBroadcast(stateIntent);
		}
		if (b) {
			stateIntent = new Intent("SolvolorPlayerService.State");
			stateIntent.putExtra("state", true);
			sendStickyBroadcast(stateIntent);
		}
	}

	private Toast toast = null;

	/**
	 * Null or empty messages are ignored. A toast still showing is cancelled first, so toasts do
	 * not queue up. Errors are printed, never thrown.
	 */
	public final void showToast(final boolean longDuration, final String msg) {
		try {
			if ((msg != null) && (msg.length() > 0)) {
				if (toast != null) {
					try {
						toast.cancel();
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
					toast = null;
				}
				toast = CancelChecker.showIconToast(this, msg, longDuration, R.drawable.icon_padding, 16);
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public final void showNotification(final String title, final String msg) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("jp.solvolor.gui.main", "jp.solvolor.gui.main.StartSolvolorGui"));
			// Notification id 0 is reused by every call, so cancel then notify replaces the one
			// ongoing notification. onDestroy also clears it. Tapping it opens the main GUI.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			Notification n = new Notification(R.drawable.icon_padding, title, System.currentTimeMillis());
			n.setLatestEventInfo(this, appName, msg, pendingIntent);
			n.flags |= Notification.FLAG_ONGOING_EVENT;
			n.flags |= Notification.FLAG_NO_CLEAR;
			notificationManager.cancel(0);
			notificationManager.notify(0, n);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return new PlayerBinder(this);
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		appName = getString(R.string.AppName);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Reference counted with a single acquire, so the single release in onDestroy frees it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Solvolor");
		wakeLock.setReferenceCounted(true);
		wakeLock.acquire();
	}

	@Override
	public final void onDestroy() {
		// Player teardown happens only if onStart started one. The notification and wake lock
		// are cleared in every case.
		if (serviceStarted) {
			serviceStarted = false;
			setStateBroadcast(false);
			if (player != null) {
				player.stopAndAwait(logger, "Controller");
				// The stop status picks a toast. Any value other than 2 to 6 shows nothing.
				switch (player.status) {
				case 4:
					showToast(true, getString(R.string.N_ErrorDecoder));
					break;
				case 5:
					showToast(true, getString(R.string.N_ErrorAudio));
					break;
				case 6:
					showToast(true, getString(R.string.N_ErrorSession));
					break;
				case 2:
					showToast(true, getString(R.string.N_SleepTimer));
					break;
				case 3:
					showToast(true, getString(R.string.N_PlayStop));
					break;
				}
				player = null;
			}
		}
		notificationManager.cancel(0);
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public final void onRebind(Intent intent) {
	}

	@Override
	public final void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The system restarts a killed service with a null intent, which names no station to play.
		if (intent == null) {
			stopSelf();
			return;
		}
		// On the first start, state is published and a player is created. On later starts, a
		// station change restarts the player. Otherwise settings are updated in place, with a
		// toast when updateFromIntent returns false.
		if (!serviceStarted) {
			serviceStarted = true;
			setStateBroadcast(true);
			startPlayer(intent);
		} else {
			if (player.isStationChanged(intent)) {
				startPlayer(intent);
			} else if (!(player.updateFromIntent(intent))) {
				showToast(false, getString(R.string.service_configupdate));
			}
		}
	}

	@Override
	public final boolean onUnbind(Intent intent) {
		// Returning true makes Android call onRebind for later binds.
		return true;
	}

}
