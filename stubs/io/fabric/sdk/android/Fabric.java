// Stand-in for Fabric's start-up: logs the kits started, no server.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
	private Fabric() {
	}

	public static void with(Context context, Crashlytics... kits) {
		Log.i("Fabric", "started " + kits.length + " kit(s) for " + context.getPackageName());
	}
}
