/*
 * Runs a timer on its own background thread that broadcasts a strobe intent, restricted to the
 * app's permission, once per interval while the stored strobe rate is above zero. onStartCommand
 * reads the rate and interval, then starts the thread and loop only on the first start. It also
 * registers a preference listener that refreshes both values when the strobe rate key changes.
 * onDestroy stops the loop and thread, unregisters the listener and reports how long the mode ran.
 */
package today.app.musicstrobe;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import today.app.a.amusicstrobe.R;

public abstract class FastStrobeService extends Service {

    private static final String TAG = FastStrobeService.class.getSimpleName() + ": ";

    private boolean running = false;
    private HandlerThread workerThread;
    private Handler handler;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private StrobeSettings settings;

    private int strobeRate;

    private long startTime;

    private long interval;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        running = false;
        if (workerThread != null) {
            workerThread.quit();
        }
        if (settings != null) {
            settings.unregisterListener(preferenceListener);
            // Analytics are skipped while the launch number is 0 or 1. Durations are whole
            // seconds, e.g. 90,500 ms gives 90.
            if (settings.getLaunchNumber() > 1) {
                Analytics.sendEvent(
                        getString(R.string.ga_category_user),
                        getString(R.string.ga_action_strobe_mode),
                        getString(R.string.ga_label_fast_mode),
                        (System.currentTimeMillis() - startTime) / 1000);
                Analytics.sendEvent(
                        getString(R.string.ga_category_user),
                        getString(R.string.ga_action_screen_mode),
                        getString(settings.getScreenModeLabel()),
                        (System.currentTimeMillis() - startTime) / 1000);
            }
        }
    }

    private Runnable strobeTask = new Runnable() {
        @Override
        public void run() {
            // A rate of 0 keeps the loop ticking without flashing, so raising the rate later
            // resumes strobing without restarting the service.
            if (strobeRate > 0) {
                Intent intent = new Intent(getString(R.string.INTENT_STROBE));
                sendBroadcast(intent, getString(R.string.PERMISSION_MUSICSTROBE));
            }
            // The task reschedules itself on the worker looper; only removeCallbacksAndMessages in
            // onDestroy breaks this cycle.
            handler.postDelayed(strobeTask, interval);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        interval = AppUtils.getStrobeInterval();

        settings = StrobeSettings.getInstance(getApplicationContext());
        strobeRate = settings.getStrobeRate();

        // Repeated start commands refresh the rate, interval and start time, but must not start a
        // second thread and loop.
        if (!running) {
            running = true;

            workerThread = new HandlerThread("ServiceFastStrobe");
            workerThread.start();

            handler = new Handler(workerThread.getLooper());

            handler.post(strobeTask);
        }

        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                if (key.equals(StrobeSettings.getStrobeRateKey())) {
                    strobeRate = settings.getStrobeRate();
                    interval = AppUtils.getStrobeInterval();
                }
            }
        };
        settings.registerListener(preferenceListener);

        // Reset on every start command, so the reported duration counts from the latest start.
        startTime = System.currentTimeMillis();

        return START_STICKY_COMPATIBILITY;
    }
}
