// Stand-in for the support library's delegate switch (obfuscated `g.l()`): a static flag set once.
package android.support.v7.app;

public final class g {
	private static boolean enabled;

	private g() {
	}

	public static void l() {
		enabled = true;
	}
}
