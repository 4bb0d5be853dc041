// Stand-in for the ad SDK's client registry: b() gives a new ads service.
package com.google.android.gms.internal.ads;

public final class aol {
	public static aoc b() {
		return new aoc();
	}
}
