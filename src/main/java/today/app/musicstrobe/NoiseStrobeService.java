/*
 * Strobes to sound picked up by the microphone. On a worker thread it polls NoiseMeter once per
 * strobe interval, converts the amplitude to a 0–100 scale and broadcasts a strobe when the result
 * is below the threshold from the strobe rate setting. A second thread broadcasts a silence notice
 * every 10 seconds until the first strobe fires. onStartCommand aborts with a mic-exception
 * broadcast when the meter is unavailable; otherwise it builds both threads once. onDestroy
 * cancels the work, releases the meter and reports the duration.
 */
package today.app.musicstrobe;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import today.app.a.amusicstrobe.R;

public abstract class NoiseStrobeService extends Service {

    private static final String TAG = NoiseStrobeService.class.getSimpleName() + ": ";

    private boolean running = false;
    private NoiseMeter noiseMeter;
    private int threshold;
    private HandlerThread noiseThread;
    private HandlerThread silenceThread;
    private Handler noiseHandler;
    private Handler silenceHandler;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private StrobeSettings settings;

    private long interval;

    /**
     * Cleared by the first strobe and never set back, which ends the silence notices for good.
     */
    private boolean silent = true;

    private long startTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (noiseHandler != null)
            noiseHandler.removeCallbacksAndMessages(null);
        if (silenceHandler != null)
            silenceHandler.removeCallbacksAndMessages(null);
        // The meter is released after both handlers are emptied, so no queued noiseTask is left to
        // read it.
        if (noiseMeter != null)
            noiseMeter.release();
        running = false;
        if (noiseThread != null)
            noiseThread.quit();
        if (silenceThread != null)
            silenceThread.quit();

        if (settings != null) {
            settings.unregisterListener(preferenceListener);
            if (settings.getLaunchNumber() > 1) {
                Analytics.sendEvent(
                        getString(R.string.ga_category_user),
                        getString(R.string.ga_action_strobe_mode),
                        getString(R.string.ga_label_noise_mode),
                        (System.currentTimeMillis() - startTime) / 1000);
                Analytics.sendEvent(
                        getString(R.string.ga_category_user),
                        getString(R.string.ga_action_screen_mode),
                        getString(settings.getScreenModeLabel()),
                        (System.currentTimeMillis() - startTime) / 1000);
            }
        }
    }

    private Runnable noiseTask = new Runnable() {
        @Override
        public void run() {
            // An amplitude of 0 gives 100, 3300 gives 0 and 330 gives 90. With a threshold of 88,
            // a strobe is sent once the amplitude rises above 396.
            double dB = (3300 - noiseMeter.getAmplitude()) / 33;
            if (dB < threshold) {
                Intent stroboPulse = new Intent(getString(R.string.INTENT_STROBE));
                sendBroadcast(stroboPulse, getString(R.string.PERMISSION_MUSICSTROBE));
                if (silent)
                    silent = false;
            }
            // The interval is read only in onStartCommand, so a rate change alters the threshold
            // but not the polling period.
            noiseHandler.postDelayed(noiseTask, interval);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        interval = AppUtils.getStrobeInterval();

        noiseMeter = NoiseMeter.getInstance();
        // Checked before settings are read or threads started, so nothing on this path needs
        // cleanup. START_NOT_STICKY keeps the system from restarting the service after it stops
        // itself.
        if (!noiseMeter.isAvailable()) {
            sendBroadcast(new Intent(getString(R.string.INTENT_MIC_EXCEPTION)));
            stopSelf();
            return START_NOT_STICKY;
        }
        settings = StrobeSettings.getInstance(getApplicationContext());
        threshold = settings.getStrobeRate();

        if (!running) {
            running = true;

            noiseThread = new HandlerThread("ServiceNoiseMonitor");
            noiseThread.start();

            noiseHandler = new Handler(noiseThread.getLooper());

            noiseHandler.post(noiseTask);

            silenceThread = new HandlerThread("SilenceThread");
            silenceThread.start();

            silenceHandler = new Handler(silenceThread.getLooper());

            // Reposts every 10 seconds while silent is true, and stops for good after the first
            // strobe.
            silenceHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (silent) {
                        sendBroadcast(new Intent(getString(R.string.INTENT_SILENCE_NOISE)));
                        silenceHandler.postDelayed(this, 10000);
                    }
                }
            });
        }

        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                if (key.equals(StrobeSettings.getStrobeRateKey())) {
                    threshold = settings.getStrobeRate();
                }
            }
        };
        settings.registerListener(preferenceListener);

        startTime = System.currentTimeMillis();
        return START_STICKY_COMPATIBILITY;
    }
}
