// Stand-in for the ad SDK's ads service creator: holds the service it makes for a context.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class aoh {
	final aoc a;
	final Context context;

	public aoh(aoc service, Context context) {
		this.a = service;
		this.context = context;
	}
}
