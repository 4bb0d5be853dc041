// Stand-in for the Crashlytics crash-reporting kit: exceptions are logged with android.util.Log, nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void logException(Throwable throwable) {
		Log.w(TAG, "logged exception", throwable);
	}
}
