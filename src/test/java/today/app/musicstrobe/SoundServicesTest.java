/*
 * Tests the three sound-driven strobe services under Robolectric. Noise mode reads the microphone
 * through a stub recorder source, internal mode reads the waveform of a shadowed Visualizer, and
 * fast mode pulses on a timer. Each test starts one service, drives the worker loopers it reaches
 * by field name, and counts the broadcasts sent with a given action. tearDown destroys the service
 * started last.
 */
package today.app.musicstrobe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.os.HandlerThread;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import today.app.a.amusicstrobe.R;

@RunWith(RobolectricTestRunner.class)
public class SoundServicesTest {
	private Application app;
	private StrobeSettings settings;
	private ServiceController<? extends Service> controller;
	// Every microphone sample the recorder source gives.
	private volatile short level;

	@Before
	public void setUp() {
		AppState.reset();
		app = (Application) StrobeApplication.appContext;
		settings = StrobeSettings.getInstance();
		settings.setSoundMode(0);
		settings.setStrobeRate(88);
		// Each read fills the requested range with the current level and reports every sample as
		// read, so a read never comes up short.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				Arrays.fill(data, offset, offset + size, level);
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
	}

	private <T extends Service> T start(Class<T> type) {
		ServiceController<T> c = Robolectric.buildService(type);
		// Kept so that tearDown can destroy the service even after a failed assertion.
		controller = c;
		return c.create().startCommand(0, 1).get();
	}

	private ShadowLooper looper(Service service, String threadField) {
		// The service keeps its threads in private fields, so reflection reads them by the name
		// given.
		HandlerThread thread = ReflectionHelpers.getField(service, threadField);
		return shadowOf(thread.getLooper());
	}

	/**
	 * Counts every broadcast sent so far with this action. The count adds up over the whole test
	 * and is never reset.
	 */
	private int sent(int action) {
		String name = app.getString(action);
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (name.equals(intent.getAction()))
				n++;
		return n;
	}

	@Test
	public void noiseModePulsesOnLoudInputOnly() {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		level = 300; // (3300 - 300) / 33 = 90, not under the rate 88
		Service service = start(ServiceNoiseMonitorExtended.class);
		// Runs the silence thread's queued work first, then lets the noise thread run for 500 ms
		// of its clock.
		looper(service, "silenceThread").idle();
		looper(service, "noiseThread").idleFor(Duration.ofMillis(500));
		assertEquals(0, sent(R.string.INTENT_STROBE));
		assertEquals(1, sent(R.string.INTENT_SILENCE_NOISE));

		// A much louder level. In the next 500 ms the noise thread must send 10 pulses.
		level = -20000;
		looper(service, "noiseThread").idleFor(Duration.ofMillis(500));
		assertEquals(10, sent(R.string.INTENT_STROBE));
	}

	@Test
	public void noiseModeWithoutMicrophoneSendsMicException() {
		// Without RECORD_AUDIO, starting the service sends exactly one mic exception broadcast.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		start(ServiceNoiseMonitorExtended.class);
		assertEquals(1, sent(R.string.INTENT_MIC_EXCEPTION));
	}

	/** The host has no native capture size range; a device gives one like this. */
	@Implements(Visualizer.class)
	public static class ShadowVisualizerRange extends ShadowVisualizer {
		/**
		 * Its largest size, 1024, matches the 1024-byte wave the test feeds in.
		 */
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] {128, 1024};
		}
	}

	@Test
	@Config(shadows = ShadowVisualizerRange.class)
	public void internalModePulsesOnPlayedAudio() {
		settings.setSoundMode(1);
		Service service = start(ServiceInternalMonitorExtended.class);
		// Lets the monitor thread create the visualizer before the test reads its field.
		looper(service, "monitorThread").idle();
		Visualizer visualizer = ReflectionHelpers.getField(service, "visualizer");
		final byte[] wave = new byte[1024];
		shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getWaveForm(byte[] out) {
				// Copies as much of the wave as fits into the capture buffer.
				System.arraycopy(wave, 0, out, 0, Math.min(wave.length, out.length));
				return Visualizer.SUCCESS;
			}
		});
		// Silence is 128 unsigned, -128 as a byte: no pulse.
		Arrays.fill(wave, (byte) -128);
		shadowOf(visualizer).triggerDataCapture();
		assertEquals(0, sent(R.string.INTENT_STROBE));

		// -64 as a byte is 192 unsigned, 64 above silence, which is loud enough for one pulse.
		Arrays.fill(wave, (byte) -64);
		shadowOf(visualizer).triggerDataCapture();
		assertEquals(1, sent(R.string.INTENT_STROBE));
	}

	@Test
	public void fastModePulsesAtTheRateInterval() {
		settings.setSoundMode(2);
		settings.setStrobeRate(100); // 51 * 50 - 50 * 100 / 2 = 50 ms
		Service service = start(ServiceFastStrobeExtended.class);
		ShadowLooper worker = looper(service, "workerThread");
		worker.idleFor(Duration.ofMillis(500));
		// One pulse at the start and one every 50 ms up to 500 ms: 1 + 10 = 11.
		assertEquals(11, sent(R.string.INTENT_STROBE));

		settings.setStrobeRate(50); // 2550 - 1250 = 1300 ms, from the next pulse on
		worker.idleFor(Duration.ofMillis(50 + 2 * 1300));
		// The pulse at 550 ms still uses the old 50 ms interval, and two more follow at 1850 and
		// 3150 ms, which the 2650 ms idle reaches: 11 + 3 = 14.
		assertEquals(14, sent(R.string.INTENT_STROBE));
	}
}
