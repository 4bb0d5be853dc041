package today.app.musicstrobe;

import android.util.Log;

/**
 * Usage events. There is no analytics service here: each hit is written to the log (tag
 * "Analytics") with its category, action, label and value as given.
 */
public class Analytics {
	private static final String TAG = "Analytics";

	public static void init() {
		Log.i(TAG, "init");
	}

	public static void trackScreen(String screenName) {
		Log.i(TAG, "screen: " + screenName);
	}

	public static void trackEvent(String category, String action, String label) {
		Log.i(TAG, "event: " + category + ", " + action + ", " + label);
	}

	/**
	 * Category and action are string resource ids, read through StrobeApplication.appContext.
	 */
	public static void trackEvent(int categoryId, int actionId, String label) {
		trackEvent(StrobeApplication.appContext.getString(categoryId),
				StrobeApplication.appContext.getString(actionId), label);
	}

	public static void sendEvent(String category, String action, String label, long value) {
		Log.i(TAG, "event: " + category + ", " + action + ", " + label + ", " + value);
	}
}
