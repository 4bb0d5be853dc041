/*
 * Tests the LED strobe path. The application starts ServiceLedStrobe, which runs in the foreground
 * with a notification showing the strobe rate. The service turns the camera torch on at each
 * strobe broadcast and off again after strobeDelay. setUp resets the app's statics and fixes rate
 * 88 and sound mode 0, so each test starts from the same settings.
 */
package today.app.musicstrobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import today.app.a.amusicstrobe.R;
import view.ActivityStrobeExtended;

@RunWith(RobolectricTestRunner.class)
public class LedStrobeTest {
	private StrobeApplication app;
	private CameraManager cameras;

	@Before
	public void setUp() {
		AppState.reset();
		app = (StrobeApplication) StrobeApplication.appContext;
		cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		StrobeSettings.getInstance().setHasFlash(false);
		StrobeSettings.getInstance().setSoundMode(0);
		StrobeSettings.getInstance().setStrobeRate(88);
	}

	private String rateShown(Notification notification) {
		// Inflates the notification's RemoteViews into a throwaway parent, only to read the rate
		// text it shows.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(R.id.notif_sensitivity_number)).getText().toString();
	}

	@Test
	public void torchFollowsPulsesAndNotificationShowsRate() {
		// Registers one camera whose flash is available, so the service has a torch to switch.
		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(cameras).addCamera("0", flash);
		final List<Boolean> torch = new ArrayList<>();
		// Records each torch change in order, so the on/off sequence can be compared as a list.
		cameras.registerTorchCallback(new CameraManager.TorchCallback() {
			@Override
			public void onTorchModeChanged(String id, boolean enabled) {
				torch.add(enabled);
			}
		}, null);

		app.startLedStrobe();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServiceLedStrobe.class.getName(), started.getComponent().getClassName());

		ServiceController<ServiceLedStrobe> controller = Robolectric.buildService(ServiceLedStrobe.class, started);
		// Flags 0 and start id 1, as the system would pass them for a first start.
		ServiceLedStrobe service = controller.create().startCommand(0, 1).get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("88", rateShown(notification));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ActivityStrobeExtended.class.getName(), tap.getComponent().getClassName());
		// A tap on the notification opens the strobe screen with extra_stop set to true.
		assertEquals(true, tap.getBooleanExtra("extra_stop", false));

		// Sent with the app's permission. Idling the main looper delivers the broadcast, and the
		// torch turns on.
		app.sendBroadcast(new Intent(app.getString(R.string.INTENT_STROBE)), app.getString(R.string.PERMISSION_MUSICSTROBE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(true), torch);
		// Once strobeDelay has passed, the delayed step turns the torch off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServiceLedStrobe.strobeDelay));
		assertEquals(List.of(true, false), torch);

		// A rate change updates the posted notification, id 1, while the service keeps running.
		StrobeSettings.getInstance().setStrobeRate(40);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("40", rateShown(shadowOf(notifications).getNotification(1)));

		// Destroying the service must leave the torch off.
		controller.destroy();
		assertEquals(false, torch.get(torch.size() - 1));
	}

	@Test
	public void withoutCameraTheLedFailsWithCameraException() {
		// With no camera registered, startLedStrobe starts no service and broadcasts the camera
		// exception instead.
		app.startLedStrobe();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.INTENT_CAMERA_EXCEPTION), shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
