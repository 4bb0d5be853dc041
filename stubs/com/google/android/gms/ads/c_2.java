// Stand-in for the ad SDK's ad request and its builder a_2.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class c_2 {
	final Map<Class<?>, Bundle> networkExtras;
	final List<String> testDevices;

	c_2(a_2 builder) {
		networkExtras = builder.networkExtras;
		testDevices = builder.testDevices;
	}

	public static final class a_2 {
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
		private final List<String> testDevices = new ArrayList<>();

		/** Extras for one mediation adapter. */
		public a_2 a(Class<?> adapter, Bundle extras) {
			networkExtras.put(adapter, extras);
			return this;
		}

		/** A test device id. */
		public a_2 a(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public c_2 a() {
			return new c_2(this);
		}
	}
}
