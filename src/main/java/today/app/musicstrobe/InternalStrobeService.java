/*
 * Strobes to audio playing on the device. A Visualizer on the output mix delivers waveform
 * captures, and each capture is reduced to a mean sample level scaled to 0–100. A strobe broadcast
 * is sent when that level is below the threshold taken from the strobe rate setting. A second
 * thread broadcasts a silence notice every 10 seconds until the first usable capture arrives.
 * onStartCommand builds both threads once; onDestroy cancels their work, releases the Visualizer
 * and sends duration analytics.
 */
package today.app.musicstrobe;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import today.app.a.amusicstrobe.R;

public abstract class InternalStrobeService extends Service {

    private static final String TAG = InternalStrobeService.class.getSimpleName() + ": ";

    private boolean running = false;
    private Visualizer visualizer;
    private int threshold;
    private HandlerThread monitorThread;
    private HandlerThread silenceThread;
    private Handler silenceHandler;
    private Handler handler;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private StrobeSettings settings;

    /**
     * Stays true until a capture's mean exceeds -128. While it is true, the 10-second silence
     * broadcast keeps running.
     */
    private boolean capturing = true;

    private long startTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        // Pending tasks are removed first, so none is left queued on the threads that are about to
        // quit.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (silenceHandler != null)
            silenceHandler.removeCallbacksAndMessages(null);

        stopVisualizer();

        running = false;
        if (monitorThread != null)
            monitorThread.quit();
        if (silenceThread != null)
            silenceThread.quit();

        if (settings != null) {
            settings.unregisterListener(preferenceListener);
            // Sends the internal-mode duration and the current screen mode label in whole seconds,
            // but only after the first launch.
            if (settings.getLaunchNumber() > 1) {
                Analytics.sendEvent(
                        getString(R.string.ga_category_user),
                        getString(R.string.ga_action_strobe_mode),
                        getString(R.string.ga_label_internal_mode),
                        (System.currentTimeMillis() - startTime) / 1000);
                Analytics.sendEvent(
                        getString(R.string.ga_category_user),
                        getString(R.string.ga_action_screen_mode),
                        getString(settings.getScreenModeLabel()),
                        (System.currentTimeMillis() - startTime) / 1000);
            }
        }
    }

    /**
     * The Visualizer is disabled before release and the field is nulled, so a second call, from
     * onDestroy or the next visualizerTask run, does nothing.
     */
    private void stopVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }

    private Runnable visualizerTask = new Runnable() {
        @Override
        public void run() {

            stopVisualizer();

            // Audio session 0 attaches to the global output mix, so the capture hears what other
            // apps play.
            visualizer = new Visualizer(0);

            // The capture size can be changed only while the Visualizer is disabled; the smallest
            // supported size is taken.
            visualizer.setEnabled(false);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            // Requests waveform data only (waveform true, FFT false) at half the maximum capture
            // rate.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                }

                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {
                    int skip = 32; // use only a part of values
                    byte b;
                    double v = 0;
                    int count = 0;
                    // Reads every 32nd byte, e.g. a 128-byte capture gives samples at indices 0,
                    // 32, 64 and 96. Bytes equal to -128 or 127, the byte extremes, are left out
                    // of the mean.
                    for (int j = 0; j < (bytes.length / skip); j++) {
                        b = bytes[j * skip];
                        if (b != -128 && b != 127) {
                            v += b;
                            count++;
                        }
                    }
                    double value = v / count;

                    if (capturing && value > -128) {
                        capturing = false;
                    }

                    // Scales the mean magnitude to 0–100: a mean of -64 gives 50, and a mean of 0
                    // gives 0.
                    double dB = Math.abs(value) * 100 / 128.0;

                    // With the default threshold of 88, a strobe is sent whenever the mean
                    // magnitude is under 112.64 (88 × 128 / 100).
                    if (dB < threshold) {
                        Intent intent = new Intent(getString(R.string.INTENT_STROBE));
                        sendBroadcast(intent, getString(R.string.PERMISSION_MUSICSTROBE));
                    }
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);

            // Capture starts only after the size and listener are set.
            visualizer.setEnabled(true);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        settings = StrobeSettings.getInstance(getApplicationContext());
        // The strobe rate, which setStrobeRate clamps to 0–100, serves here as the level
        // threshold.
        threshold = settings.getStrobeRate();

        if (!running) {
            running = true;

            monitorThread = new HandlerThread("ServiceInternalMonitor");
            monitorThread.start();

            handler = new Handler(monitorThread.getLooper());

            handler.post(visualizerTask);

            silenceThread = new HandlerThread("SilenceThread");
            silenceThread.start();

            silenceHandler = new Handler(silenceThread.getLooper());


            // Reposts itself every 10 seconds only while capturing is true. Once the flag is
            // cleared, the runnable stops rescheduling and the notices end for the rest of the
            // service's life.
            silenceHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (capturing) {
                        sendBroadcast(new Intent(getString(R.string.INTENT_SILENCE_MUSIC)));
                        silenceHandler.postDelayed(this, 10000);
                    }
                }
            });
        }

        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                if (key.equals(StrobeSettings.getStrobeRateKey())) {
                    // Only the threshold changes; the running Visualizer is left as it is.
                    threshold = settings.getStrobeRate();
                }
            }
        };
        settings.registerListener(preferenceListener);

        startTime = System.currentTimeMillis();

        return START_STICKY_COMPATIBILITY;
    }
}
