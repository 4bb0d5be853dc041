// Stand-in for the ad SDK's settings start-up task: holds the settings manager and the context.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class aqo {
	final aqn settings;
	final Context context;

	public aqo(aqn settings, Context context) {
		this.settings = settings;
		this.context = context;
	}
}
