/*
 * Pulses reach this service as permission-guarded broadcasts, and each one lights the torch and
 * schedules offTask on a main-looper handler. The static strobeDelay is shared state: onCreate
 * sets it, PreferenceListener changes it, and every pulse reads it. onCreate also opens the flash,
 * posts the foreground notification and registers the listener and receiver. onDestroy undoes
 * these steps, and the torch is switched off last.
 */
package today.app.musicstrobe;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import today.app.a.amusicstrobe.R;
import view.ActivityStrobeExtended;

/**
 * LED strobe: on each INTENT_STROBE pulse the camera flash is lit for strobeDelay ms. Runs in the
 * foreground; the notification shows the strobe rate and a tap on it stops the strobe.
 */
public class ServiceLedStrobe extends Service {
	private static final String TAG = ServiceLedStrobe.class.getSimpleName() + ": ";
	private static final String CHANNEL_ID = "led_strobe";

	/** How long the flash stays lit per pulse, in ms; PreferenceListener keeps it current. */
	static long strobeDelay;

	StrobeSettings settings;
	RemoteViews remoteViews;
	Notification notification;
	// SharedPreferences holds listeners weakly, so the service keeps its own reference.
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	private Flashlight flashlight;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable offTask = new Runnable() {
		@Override
		public void run() {
			setTorch(false);
		}
	};

	private final BroadcastReceiver strobeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cancelling the previous pulse's offTask first stops it from cutting this flash
			// short. If pulses come faster than strobeDelay, the torch simply stays lit.
			handler.removeCallbacks(offTask);
			setTorch(true);
			handler.postDelayed(offTask, strobeDelay);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = StrobeSettings.getInstance(getApplicationContext());
		// If the interval were 100 ms, the flash would stay lit for 100 / 2 - 1 = 49 ms of each
		// period.
		strobeDelay = AppUtils.getStrobeInterval() / 2 - 1;
		try {
			// If opening fails, flashlight stays null and setTorch does nothing. The service keeps
			// running with its notification but gives no light.
			flashlight = Flashlight.open();
		} catch (Exception e) {
			// StrobeApplication.startLedStrobe found a flash before starting the service.
			com.crashlytics.android.Crashlytics.logException(e);
		}

		remoteViews = new RemoteViews(getPackageName(), R.layout.notification_led);
		remoteViews.setTextViewText(R.id.notif_sensitivity_number, String.valueOf(settings.getStrobeRate()));

		// A new task, so the screen is created again and reads "extra_stop" in onResume.
		Intent stopIntent = new Intent(this, ActivityStrobeExtended.class)
				.putExtra("extra_stop", true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// Android 12 and later reject a PendingIntent that sets neither FLAG_IMMUTABLE nor
		// FLAG_MUTABLE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, stopIntent, flags);

		Notification.Builder builder;
		// From API 26 a notification must name a channel. IMPORTANCE_LOW keeps it silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.notification_led_channel), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		notification = builder
				.setSmallIcon(R.drawable.ic_music_strobe_white)
				.setContent(remoteViews)
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.build();

		preferenceListener = new PreferenceListener(this);
		settings.registerListener(preferenceListener);

		// Only holders of the app permission drive the flash, as on the screen.
		IntentFilter filter = new IntentFilter(getString(R.string.INTENT_STROBE));
		// RECEIVER_NOT_EXPORTED exists from API 33. With it, broadcasts from other apps do not
		// reach the receiver at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(strobeReceiver, filter, getString(R.string.PERMISSION_MUSICSTROBE), null, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(strobeReceiver, filter, getString(R.string.PERMISSION_MUSICSTROBE), null);
		}

		// Id 1 is reused by PreferenceListener's notify, so the update replaces this foreground
		// notification instead of adding another.
		startForeground(1, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may recreate the service after killing it. All setup lives in onCreate, so a
		// restart redoes it even if no new intent arrives.
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		// The receiver and listener go first, so no pulse can schedule offTask again after
		// removeCallbacks. Flashlight.release then leaves the torch off.
		unregisterReceiver(strobeReceiver);
		settings.unregisterListener(preferenceListener);
		handler.removeCallbacks(offTask);
		if (flashlight != null) {
			try {
				flashlight.release();
			} catch (Exception e) {
				com.crashlytics.android.Crashlytics.logException(e);
			}
			flashlight = null;
		}
		stopForeground(true);
		super.onDestroy();
	}

	private void setTorch(boolean on) {
		if (flashlight == null)
			return;
		try {
			if (on)
				flashlight.on();
			else
				flashlight.off();
		} catch (Exception e) {
			// The camera may be taken by another app; this pulse is skipped.
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}

	/**
	 * The listener holds the service explicitly, and the service keeps the listener in a field for
	 * as long as it is registered.
	 */
	static final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		final ServiceLedStrobe service;
	
		PreferenceListener(final ServiceLedStrobe service) {
			this.service = service;
		}
	
		@Override
		public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			if (key.equals(service.settings.getStrobeRateKey()))
			{
				this.service.remoteViews.setTextViewText(R.id.notif_sensitivity_number, String.valueOf(this.service.settings.getStrobeRate()));
				((NotificationManager)this.service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, service.notification);
				// The delay is recomputed here only in sound mode 2, where the rate bar sets the
				// speed.
				if(service.settings.getSoundMode() == 2) {
					ServiceLedStrobe.strobeDelay = AppUtils.getStrobeInterval() / 2 - 1;
				}
			}
			else if (key.equals("sound_mode"))
			{	
				// A mode change recomputes the delay whatever the new mode is.
				ServiceLedStrobe.strobeDelay = AppUtils.getStrobeInterval() / 2 - 1;
			}
		}
	
	}
}
