/*
 * Tests the ads and free-try flows on the strobe screen under Robolectric. The flows covered are
 * the interstitial shown from the colour menu item and its ten-second rest, no interstitial once
 * remove_ads is paid, native ad loading, the five-minute free try of a locked screen mode, and the
 * house banner shown when stopping with no ad loaded. Before each test the clock moves a day
 * ahead, the app's statics are reset, and lounch_number is set to 1, so setup() opens the screen
 * as a second launch.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Timer;

import billing.Billing;
import today.app.a.amusicstrobe.R;
import com.appnext.nativeads.NativeAd;

import today.app.musicstrobe.AdManager;
import today.app.musicstrobe.AppState;
import today.app.musicstrobe.StrobeSettings;

@RunWith(RobolectricTestRunner.class)
// ProductRegistry's try window reads System.currentTimeMillis: instrumented, it follows Robolectric's clock
@Config(instrumentedPackages = "today.app.musicstrobe")
public class AdsTest {
	private StrobeSettings settings;
	private ActivityController<ActivityStrobeExtended> controller;

	@After
	public void close() {
		// Takes the activity to destroyed, so that no live activity is carried into the next test.
		if (controller != null) controller.pause().stop().destroy();
	}

	@Before
	public void fresh() {
		// Robolectric's clock starts near 0; a real clock is far past the window of an untouched product
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		AppState.reset();
		settings = StrobeSettings.getInstance();
		// commit() writes at once, before the activity is built and reads the count.
		settings.editor.putLong("lounch_number", 1).commit();
	}

	/** The strobe screen on its second launch. */
	private ActivityStrobeExtended strobe() {
		controller = Robolectric.buildActivity(ActivityStrobeExtended.class).setup();
		// Runs the main-thread messages posted during setup before the test acts.
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shownText(Dialog dialog) {
		assertTrue(dialog.isShowing());
		// Expects the dialog's content frame to hold a TextView as its first child.
		return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void colourItemShowsInterstitialFromSecondLaunchThenRestsTenSeconds() {
		ActivityStrobeExtended activity = strobe();
		shadowOf(activity).clickMenuItem(R.id.bColor);
		assertEquals("Ad", shownText(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().dismiss();
		idle(); // the next ad loads
		// A second tap inside the ten-second rest shows no new dialog, so the count stays at 1.
		shadowOf(activity).clickMenuItem(R.id.bColor);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// Once ten seconds have passed, the next tap shows a second interstitial.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		shadowOf(activity).clickMenuItem(R.id.bColor);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void noInterstitialOnceAdsAreRemoved() {
		// Marked as paid before the screen starts, so the colour item shows no dialog.
		Billing.BillingClient.setPaidForTest("remove_ads");
		ActivityStrobeExtended activity = strobe();
		shadowOf(activity).clickMenuItem(R.id.bColor);
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void nativeAdLoadReachesItsCallback() {
		strobe();
		final NativeAd[] loaded = new NativeAd[1];
		AdManager.loadNativeAd(RuntimeEnvironment.getApplication(), R.string.id_ad_interstitial_color, new AdManager.NativeAdCallback() {
			@Override
			public void onNativeAdLoaded(NativeAd nativeAd) {
				loaded[0] = nativeAd;
			}
		});
		idle();
		// The load completes on the main looper and hands the ad to the callback.
		assertTrue(loaded[0] != null);
	}

	@Test
	public void freeTryOfLockedModeEndsAfterFiveMinutes() {
		ActivityStrobeExtended activity = strobe();
		View hearts = new View(activity);
		hearts.setId(R.id.bHearts);
		// The hearts sub-item opens activity.dialog, whose b_try button starts the rewarded video.
		activity.onClickSubmenu(hearts);
		activity.dialog.findViewById(R.id.b_try).performClick();
		idle();
		// the rewarded video has played; the user closes it
		Dialog ad = ShadowDialog.getLatestDialog();
		assertEquals("Ad", shownText(ad));
		ad.dismiss();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, settings.getScreenMode());

		// Idling the main looper alone does not end the try, because the end comes from a message
		// sent by the timer thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		assertEquals(3, settings.getScreenMode());
		// what the try's timer thread does after 301 s
		activity.new TimerHandlerTask(new Handler(new TimerHandlerCallback(activity, "hearts", new Timer()))).run();
		idle();
		// The rebuilt menu falls back from the locked mode to mode 1.
		assertEquals(1, settings.getScreenMode());
	}

	@Test
	public void stopWithNoLoadedAdOpensHouseBannerThatGoesToStore() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Offline while the screen sets up, so no ad is loaded. The network comes back right
		// after.
		network.setActiveNetworkInfo(null); // offline at start: no ad loads
		ActivityStrobeExtended activity = strobe();
		network.setActiveNetworkInfo(online);
		// With the LED off and the microphone granted, the first fab click starts the strobe and
		// the second stops it, which opens the banner because no ad is loaded.
		settings.setLedEnabled(false);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.fab.performClick();
		activity.fab.performClick();

		Intent intent = shadowOf(app).getNextStartedActivity();
		// The banner activity is started as a new task.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityBanner banner = Robolectric.buildActivity(ActivityBanner.class, intent).setup().get();
		// The variant extra picks the title: 0 gives banner_title_0, and any other value gives
		// banner_title_1.
		int variant = intent.getIntExtra(app.getString(R.string.intent_switch_banner), -1);
		assertEquals(app.getString(variant == 0 ? R.string.banner_title_0 : R.string.banner_title_1), ((TextView) banner.findViewById(R.id.tv_banner_title)).getText().toString());
		banner.findViewById(R.id.banner).performClick();
		// A tap on the banner opens this app's store page.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
	}
}
