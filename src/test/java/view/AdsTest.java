package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Timer;

import billing.Billing;
import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AdsManager;
import today.app.musicstrobe.ProductRegistry;
import today.app.musicstrobe.StrobeSettings;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private final StrobeSettings settings = StrobeSettings.getInstance();

	/** The strobe screen on its second launch, with nothing bought. */
	private ActivityStrobeExtended strobe() {
		settings.editor.clear().putLong("lounch_number", 1).commit();
		ProductRegistry.clearProducts();
		AdsManager.release();
		Billing.BillingClient.setPaidForTest();
		ActivityStrobeExtended activity = Robolectric.buildActivity(ActivityStrobeExtended.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shownText(Dialog dialog) {
		assertTrue(dialog.isShowing());
		return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void colourItemShowsInterstitialFromSecondLaunch() {
		ActivityStrobeExtended activity = strobe();
		shadowOf(activity).clickMenuItem(R.id.bColor);
		assertEquals("Ad", shownText(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void freeTryOfLockedModeEndsAfterFiveMinutes() {
		ActivityStrobeExtended activity = strobe();
		View hearts = new View(activity);
		hearts.setId(R.id.bHearts);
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

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		assertEquals(3, settings.getScreenMode());
		// what the try's timer thread does after 301 s
		activity.new TimerHandlerTask(new Handler(new TimerHandlerCallback(activity, "hearts", new Timer()))).run();
		idle();
		assertEquals(1, settings.getScreenMode());
	}

	@Test
	public void bannerVariantTapGoesToStore() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ActivityBanner.class).putExtra(app.getString(R.string.intent_switch_banner), 1);
		ActivityBanner banner = Robolectric.buildActivity(ActivityBanner.class, intent).setup().get();
		assertEquals(app.getString(R.string.banner_title_1), ((TextView) banner.findViewById(R.id.tv_banner_title)).getText().toString());
		banner.findViewById(R.id.banner).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
	}
}
