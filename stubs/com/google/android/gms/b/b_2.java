// Stand-in for the ad SDK's object wrapper: a(o) wraps o for the ads service.
package com.google.android.gms.b;

public final class b_2 {
	final Object wrapped;

	private b_2(Object wrapped) {
		this.wrapped = wrapped;
	}

	public static b_2 a(Object wrapped) {
		return new b_2(wrapped);
	}
}
