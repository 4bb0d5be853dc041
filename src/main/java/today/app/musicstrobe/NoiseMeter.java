package today.app.musicstrobe;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

/**
 * Reads the microphone (mono 16-bit PCM) and gives the peak level of what it last read, 0 to
 * 32768. One meter for the process: release() stops the recorder and the next getInstance() opens
 * a new one.
 */
public class NoiseMeter {
	private static final String TAG = NoiseMeter.class.getSimpleName() + ": ";

	// 44100 Hz is the only rate every device must support; 8000 Hz is tried if it fails.
	private static final int[] SAMPLE_RATES = {44100, 8000};

	private static NoiseMeter instance;

	private AudioRecord recorder;
	private short[] buffer;
	private int amplitude;

	public static synchronized NoiseMeter getInstance() {
		if (instance == null) {
			instance = new NoiseMeter();
		}
		return instance;
	}

	private NoiseMeter() {
		// Without the permission the recorder cannot start.
		if (StrobeApplication.appContext.checkPermission(Manifest.permission.RECORD_AUDIO,
				Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		for (int rate : SAMPLE_RATES) {
			int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (size <= 0)
				continue;
			AudioRecord record = null;
			try {
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					record.startRecording();
					if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						recorder = record;
						buffer = new short[size / 2];
						return;
					}
				}
			} catch (RuntimeException e) {
				// IllegalArgument, IllegalState or Security: this rate cannot record here.
				com.crashlytics.android.Crashlytics.logException(e);
			}
			if (record != null)
				record.release();
		}
	}

	public synchronized boolean isAvailable() {
		return recorder != null;
	}

	/**
	 * Reads one buffer and returns its peak absolute sample. A failed read keeps the last peak; an
	 * unavailable meter gives 0.
	 */
	public synchronized int getAmplitude() {
		if (recorder == null)
			return 0;
		int read = recorder.read(buffer, 0, buffer.length);
		if (read > 0) {
			int peak = 0;
			for (int i = 0; i < read; i++) {
				peak = Math.max(peak, Math.abs(buffer[i]));
			}
			amplitude = peak;
		}
		return amplitude;
	}

	public synchronized void release() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		synchronized (NoiseMeter.class) {
			if (instance == this)
				instance = null;
		}
	}
}
