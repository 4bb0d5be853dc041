/*
 * Tests the navigation drawer and the info screens it opens. The drawer test clicks the first
 * seven drawer children in order and checks each started intent against a table of expected
 * ActivityInfoFragment tags and extras. The info tests build ActivityInfo for one tag and check
 * its text or the intent its button starts. Each test first resets the app's statics and sets the
 * launch count to 1.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AppState;
import today.app.musicstrobe.StrobeSettings;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	private Application app;

	@Before
	public void fresh() {
		AppState.reset();
		app = RuntimeEnvironment.getApplication();
		StrobeSettings.getInstance().editor.putLong("lounch_number", 1).commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds ActivityInfo on the page chosen by the given tag resource and runs its posted work.
	 */
	private ActivityInfo info(int tag) {
		Intent intent = new Intent(app, ActivityInfo.class).putExtra("ActivityInfoFragment", tag);
		ActivityInfo activity = Robolectric.buildActivity(ActivityInfo.class, intent).setup().get();
		idle();
		return activity;
	}

	@Test
	public void eachDrawerItemOpensItsScreen() {
		ActivityStrobeExtended activity = Robolectric.buildActivity(ActivityStrobeExtended.class).setup().get();
		idle();
		ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.nav_view);
		Intent help = null;
		// Tag 0 means the item reopens the strobe screen. Only index 1 also asks for the help, and
		// only index 6 opens the shop on remove_ads.
		int[] tags = {0, 0, R.string.tag_fragment_info, R.string.tag_fragment_rate, R.string.tag_fragment_share, R.string.tag_fragment_feedback, R.string.tag_fragment_shop};
		for (int i = 0; i < tags.length; i++) {
			// getNextStartedActivity returns and removes the oldest started intent, so each
			// click's intent is read before the next click.
			drawer.getChildAt(i).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals((tags[i] == 0 ? ActivityStrobeExtended.class : ActivityInfo.class).getName(), started.getComponent().getClassName());
			assertEquals(tags[i], started.getIntExtra("ActivityInfoFragment", 0));
			assertEquals(i == 1, started.getBooleanExtra("extra_show_help", false));
			assertEquals(i == 6 ? "remove_ads" : null, started.getStringExtra("Shop_item_sku"));
			if (i == 1) help = started;
		}
		// Starting the strobe screen from the help item's intent must mark the help as showing.
		Robolectric.buildActivity(ActivityStrobeExtended.class, help).setup();
		assertTrue(StrobeSettings.getInstance().isHelpShowing());
	}

	@Test
	public void infoShowsNameAndVersion() {
		TextView text = (TextView) info(R.string.tag_fragment_info).findViewById(R.id.info_tv_appname_version);
		// The app name and version, joined by one space.
		assertEquals("Music Strobe 1.0", text.getText().toString());
	}

	@Test
	public void rateShareAndFeedbackStartTheirIntents() {
		info(R.string.tag_fragment_rate).findViewById(R.id.info_page_button).performClick();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

		info(R.string.tag_fragment_share).findViewById(R.id.info_page_button).performClick();
		// Share and feedback go through a chooser, so the intent to check is its EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));

		info(R.string.tag_fragment_feedback).findViewById(R.id.info_page_button).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.feedback_email), mail.getDataString());
	}

	@Test
	public void connectivityChangeReachesOnNetworkConnected() {
		Robolectric.buildActivity(ActivityStrobeExtended.class).setup();
		idle();
		// The number of Analytics log lines so far, which is the index where the line added by the
		// broadcast will appear.
		int inits = ShadowLog.getLogsForTag("Analytics").size();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// The connectivity broadcast must reach the activity's receiver, which then logs init
		// under the Analytics tag.
		assertEquals("init", ShadowLog.getLogsForTag("Analytics").get(inits).msg);
	}
}
