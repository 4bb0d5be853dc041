// Stand-in for the ad SDK's ad listener: callers override a(int), load failed with an error code.
package com.google.android.gms.ads;

public abstract class a_2 {
	public void a(int errorCode) {
	}
}
