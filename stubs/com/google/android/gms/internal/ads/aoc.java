// Stand-in for the ad SDK's ads service: set up once with the app's ad id.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.b.b_2;

public class aoc {
	private boolean initialized;
	private String appId;

	/** The service made by the creator. */
	public static aoc a(Context context, boolean remote, aoh creator) {
		return creator.a;
	}

	/** Initialises the service. */
	public void a() throws RemoteException {
		initialized = true;
	}

	/** Registers the app's ad id, with its context wrapped. */
	public void a(String appId, b_2 wrappedContext) {
		this.appId = appId;
	}
}
