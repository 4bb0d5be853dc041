// Stand-in for Crashlytics' obfuscated logging entry (`a_2.a`): the same call as Crashlytics.logException.
package com.crashlytics.android;

public final class a_2 {
	private a_2() {
	}

	public static void a(Throwable throwable) {
		Crashlytics.logException(throwable);
	}
}
