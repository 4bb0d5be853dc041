/*
 * Static helpers that read StrobeApplication.appContext each time they run: menu icon tinting, the
 * package version name, network state, screen and system bar sizes, and a strobe interval taken
 * from StrobeSettings. appContext must be set before any of them is called, since every method
 * except the enabled flag's pair dereferences it.
 */
package today.app.musicstrobe;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import today.app.a.amusicstrobe.R;

@SuppressWarnings("unused")
public class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName() + ": ";

	/**
	 * Starts true and changes only through setEnabled; isEnabled is package-private, so only code
	 * in this package can read it.
	 */
	private static boolean enabled = true;

	public static void tintMenuItemIcon(MenuItem item) {
		Drawable drawable = DrawableCompat.wrap(item.getIcon());
		// Checked items get textColorPrimary and unchecked ones colorHintPrimary; the icon is
		// wrapped first so DrawableCompat can tint it, and the wrapped drawable is set back on the
		// item.
		DrawableCompat.setTint(drawable, StrobeApplication.appContext.getResources().getColor(item.isChecked() ? R.color.textColorPrimary : R.color.colorHintPrimary));
		item.setIcon(drawable);
	}

	public static void setEnabled(boolean enabled) {
		AppUtils.enabled = enabled;
	}

	static boolean isEnabled() {
		return enabled;
	}

	public static String getVersionName() {
		String version = "";
		try {
			PackageInfo pInfo = StrobeApplication.appContext.getPackageManager().getPackageInfo(StrobeApplication.appContext.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup is logged, not thrown, and the method returns the initial value of
			// version.
			com.crashlytics.android.Crashlytics.logException(e);
		}
		return version;
	}

	public static void tintMenuItemIconPrimary(MenuItem item) {
		Drawable drawable = DrawableCompat.wrap(item.getIcon());
		DrawableCompat.setTint(drawable, StrobeApplication.appContext.getResources().getColor(R.color.textColorPrimary));
		item.setIcon(drawable);
	}

	public static boolean isNetworkConnected() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) StrobeApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A null active network gives false instead of throwing.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static int getScreenWidth() {
		DisplayMetrics metrics = StrobeApplication.appContext.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics metrics = StrobeApplication.appContext.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}


	public static int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimen, so the height falls back to
		// 0 pixels; getNavigationBarHeight follows the same rule.
		int resourceId = StrobeApplication.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = StrobeApplication.appContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getNavigationBarHeight() {
		Resources resources = StrobeApplication.appContext.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static long getStrobeInterval() {
		StrobeSettings settings = StrobeSettings.getInstance();
		int min_strobe_interval = StrobeApplication.appContext.getResources().getInteger(R.integer.min_strobe_interval);
		if (settings.getSoundMode() == 2) {
			int delta = settings.getStrobeRate();
			// The arithmetic is int and is widened to long on return. Example: with a minimum of
			// 10 and rate 4, (10+1)*10 - (10*4)/2 = 110 - 20 = 90; with rate 3, 30/2 truncates to
			// 15, giving 95. Higher rates give shorter intervals.
			return (min_strobe_interval + 1) * min_strobe_interval - (min_strobe_interval * delta) / 2;
		} else {
			// Every other sound mode uses the minimum interval unchanged.
			return min_strobe_interval;
		}
	}

}
