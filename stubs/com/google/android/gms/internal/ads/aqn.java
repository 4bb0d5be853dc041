// Stand-in for the ad SDK's mobile ads settings manager: one per process, hands out rewarded video ads.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b_2;

public final class aqn {
	/** Lock for the one-time set-up of b. */
	public static final Object a = new Object();
	private static aqn instance;
	/** The ads service, set up once by the caller. */
	public aoc b;

	public static aqn a() {
		synchronized (a) {
			if (instance == null) {
				instance = new aqn();
			}
			return instance;
		}
	}

	/** A new rewarded video ad. */
	public b_2 a(Context context) {
		return new b_2(context);
	}
}
