/*
 * Robolectric tests of the strobe screen. Each one resets AppState, sets StrobeSettings and the
 * stored launch count, then builds ActivityStrobeExtended and drives it with clicks, menu items,
 * back presses and INTENT_STROBE broadcasts. Between steps the main looper is idled, or advanced
 * by fixed durations, so posted and timed work runs. The checks read the outcome from the shared
 * StrobeSettings singleton, the views, the dialogs and the services started or stopped on the
 * application.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almevia.ParticleView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import billing.Billing;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AppState;
import today.app.musicstrobe.ServiceNoiseMonitorExtended;
import today.app.musicstrobe.StrobeSettings;

@RunWith(RobolectricTestRunner.class)
public class StrobeScreenTest {
	/**
	 * The Robolectric application; it is used to send broadcasts, grant permissions and read
	 * started or stopped services.
	 */
	private Application app;
	/**
	 * The shared settings singleton, fetched after the reset so that it is the instance the
	 * activity will use.
	 */
	private StrobeSettings settings;

	@Before
	public void fresh() {
		AppState.reset();
		app = RuntimeEnvironment.getApplication();
		settings = StrobeSettings.getInstance();
	}

	private ActivityStrobeExtended launch(long earlierLaunches) {
		// The count is committed before the activity is built so onCreate reads it. 0 gives the
		// first-start path with the warning and help; 1 skips both.
		settings.editor.putLong("lounch_number", earlierLaunches).commit();
		ActivityStrobeExtended activity = Robolectric.buildActivity(ActivityStrobeExtended.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pulse() {
		// Sends the strobe broadcast with the app's permission, then idles so the receiver runs
		// and draws one flash.
		app.sendBroadcast(new Intent(app.getString(R.string.INTENT_STROBE)), app.getString(R.string.PERMISSION_MUSICSTROBE));
		idle();
	}

	/**
	 * Counts only the direct ParticleView children of the content frame; each pulse in screen
	 * modes 2 to 5 is expected to add one.
	 */
	private static int particleViews(ActivityStrobeExtended activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int count = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ParticleView) count++;
		}
		return count;
	}

	@Test
	public void firstStartShowsWarningThenHelpThatEndsByItself() {
		ActivityStrobeExtended activity = launch(0);
		// On the first launch the latest dialog is the epilepsy warning, the help fragment fills
		// the strobe layout and the action bar is hidden.
		assertEquals(app.getString(R.string.warning_epilepsy_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(settings.isHelpShowing());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.activity_strobe_layout) instanceof HelpFragment);
		assertFalse(activity.getActionBar().isShowing());

		// Both permissions are granted before the tap, so starting the strobe raises no
		// explanation dialog.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		activity.fab.performClick();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_strobe_helpviewpager);
		assertEquals(0, pager.getCurrentItem());
		// Five virtual seconds move the help pager from page 0 to page 1. Five more end the help,
		// hide the pager and bring back the action bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(settings.isHelpShowing());
		assertEquals(View.GONE, pager.getVisibility());
		assertTrue(activity.getActionBar().isShowing());
	}

	@Test
	public void fabStartsStrobeEachPulseDrawsItsModeAndSecondTapStops() {
		// The LED is turned off, and only RECORD_AUDIO is granted below.
		settings.setLedEnabled(false);
		ActivityStrobeExtended activity = launch(1);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.fab.performClick();
		assertTrue(activity.fab.isChecked());
		assertTrue(settings.isStrobeOn());
		// Starting the strobe starts ServiceNoiseMonitorExtended, and the second tap must stop
		// that same service.
		assertEquals(ServiceNoiseMonitorExtended.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		pulse();
		// The first pulse uses the default screen mode, which draws the flash as an
		// AnimationDrawable background.
		assertTrue(activity.findViewById(R.id.strobe_layout).getBackground() instanceof AnimationDrawable);
		// Modes 2 to 5 each add exactly one ParticleView per pulse, so the count rises by one
		// every round.
		for (int mode = 2; mode <= 5; mode++) {
			settings.setScreenMode(mode);
			int before = particleViews(activity);
			pulse();
			assertEquals("screen mode " + mode, before + 1, particleViews(activity));
		}

		activity.fab.performClick();
		assertFalse(activity.fab.isChecked());
		assertFalse(settings.isStrobeOn());
		assertEquals(ServiceNoiseMonitorExtended.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void refusedMicrophoneLeavesFabUnchecked() {
		settings.setLedEnabled(false);
		ActivityStrobeExtended activity = launch(1);
		// No permission is granted, so the tap shows the explanation dialog and leaves the button
		// unchecked.
		activity.fab.performClick();
		assertFalse(activity.fab.isChecked());
		AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.need_permission_record_audio), shadowOf(explanation).getMessage().toString());
		explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String[] asked = {Manifest.permission.RECORD_AUDIO};
		assertEquals(asked[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric records the request but does not answer it, so the denial is fed back by
		// hand; nothing is checked, no service starts and strobeOn stays false.
		activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED});
		assertFalse(activity.fab.isChecked());
		assertFalse(settings.isStrobeOn());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void barRateReachesSettingsAndLabelFollowsSoundMode() {
		// Sound mode 2 labels the bar as a speed control; switching to the noise sound mode
		// relabels it as sensitivity.
		settings.setSoundMode(2);
		ActivityStrobeExtended activity = launch(1);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.bars_rate);
		assertEquals(88, bar.getProgress());
		// Moving the bar writes the value straight into the settings through the bar's change
		// listener.
		bar.setProgress(30);
		assertEquals(30, settings.getStrobeRate());
		assertEquals(app.getString(R.string.bars_speed), ((TextView) activity.findViewById(R.id.bars_label)).getText().toString());
		shadowOf(activity).clickMenuItem(R.id.sound_mode);
		// The popup is read through its private field "popupMenuWindow", so renaming that field
		// breaks this test and lockAlpha().
		ReflectionHelpers.<PopupWindow>getField(activity, "popupMenuWindow").getContentView().findViewById(R.id.bSoundModeNoise).performClick();
		idle();
		assertEquals(app.getString(R.string.bars_sensitivity), ((TextView) activity.findViewById(R.id.bars_label)).getText().toString());
	}

	@Test
	public void chosenColourShowsOnNextFlashAndBarsReturn() {
		settings.setLedEnabled(false);
		ActivityStrobeExtended activity = launch(1);
		shadowOf(activity).clickMenuItem(R.id.bColor);
		idle();
		assertFalse(activity.getActionBar().isShowing());
		ViewGroup colors = (ViewGroup) activity.findViewById(R.id.settings_colors);
		// Clicking a swatch only stores the colour; it shows on the first flash after the strobe
		// is started again.
		colors.getChildAt(2).performClick(); // red
		activity.findViewById(R.id.settings_close).performClick();
		idle();
		assertNotNull(activity.findViewById(R.id.bars_rate));
		assertTrue(activity.getActionBar().isShowing());

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.fab.performClick();
		pulse();
		AnimationDrawable flash = (AnimationDrawable) activity.findViewById(R.id.strobe_layout).getBackground();
		// Frame 0 of the flash is opaque red, 0xFFFF0000, which is the colour picked earlier.
		assertEquals(0xFFFF0000, ((ColorDrawable) flash.getFrame(0)).getColor());
	}

	@Test
	public void backClosesOneLayerAtATime() {
		ActivityStrobeExtended activity = launch(0);
		activity.onBackPressed();
		assertFalse(settings.isHelpShowing());
		assertTrue(activity.getActionBar().isShowing());
		shadowOf(activity).clickMenuItem(R.id.bColor);
		idle();
		activity.onBackPressed();
		idle();
		assertNotNull(activity.findViewById(R.id.bars_rate));
		assertFalse(activity.isFinishing());
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer();
		activity.onBackPressed();
		// b() is the open-state query of the DrawerLayout the app uses.
		assertFalse(drawer.b());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void controlsHideWhileStrobeRunsAndTouchShowsThem() {
		settings.setLedEnabled(false);
		ActivityStrobeExtended activity = launch(1);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.fab.performClick();
		// After two virtual seconds of strobing, the floating button is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, activity.fab.getVisibility());
		// Action 0 is ACTION_DOWN, at (10, 10); any touch is expected to show the controls again.
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0));
		assertEquals(View.VISIBLE, activity.fab.getVisibility());
	}

	/**
	 * Returns the alpha of the lock layer on a mode button in the popup: 0 means the lock is
	 * hidden, 255 means it is fully shown.
	 */
	private static int lockAlpha(ActivityStrobeExtended activity, int mode) {
		PopupWindow popup = ReflectionHelpers.getField(activity, "popupMenuWindow");
		ImageView button = (ImageView) popup.getContentView().findViewById(mode);
		return ((LayerDrawable) button.getDrawable()).findDrawableByLayerId(R.id.layer_lock).getAlpha();
	}

	@Test
	public void popupLocksUnpaidModesAndALockedModeOpensPurchaseDialog() {
		// Only hearts is owned, so hearts shows no lock and sports shows its lock.
		Billing.BillingClient.setPaidForTest("hearts");
		ActivityStrobeExtended activity = launch(1);
		shadowOf(activity).clickMenuItem(R.id.screen_strobe_mode);
		assertEquals(0, lockAlpha(activity, R.id.bHearts));
		assertEquals(255, lockAlpha(activity, R.id.bSports));

		// Tapping a locked mode opens the purchase dialog instead of switching the mode, so screen
		// mode stays at 1.
		ReflectionHelpers.<PopupWindow>getField(activity, "popupMenuWindow").getContentView().findViewById(R.id.bSports).performClick();
		idle();
		assertEquals("Sports mode", ((TextView) activity.dialog.findViewById(R.id.tv_dialog_sku_name)).getText().toString());
		activity.dialog.findViewById(R.id.b_buy).performClick();
		Intent shop = shadowOf(app).getNextStartedActivity();
		// The buy button opens the shop, passing the shop fragment tag and the sku as extras.
		assertEquals(R.string.tag_fragment_shop, shop.getIntExtra("ActivityInfoFragment", 0));
		assertEquals("sports", shop.getStringExtra("Shop_item_sku"));
		assertEquals(1, settings.getScreenMode());
	}

	@Test
	public void lockedModesFallBackWhenTheMenuIsBuilt() {
		// Unpaid modes are stored before launch; building the menu resets them to screen mode 1
		// and sound mode 0.
		settings.setScreenMode(4);
		settings.setSoundMode(1);
		launch(1);
		assertEquals(1, settings.getScreenMode());
		assertEquals(0, settings.getSoundMode());
	}
}
