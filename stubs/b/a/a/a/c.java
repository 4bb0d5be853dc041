// Stand-in for Fabric's start-up (obfuscated `b.a.a.a.c`): logs the kits started, no server.
package b.a.a.a;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class c {
	private c() {
	}

	public static void a(Context context, Crashlytics... kits) {
		Log.i("Fabric", "started " + kits.length + " kit(s) for " + context.getPackageName());
	}
}
