// Stand-in for the support library's ContextCompat (obfuscated `a_2`): the permission check.
package android.support.v4.a;

import android.content.Context;

public final class a_2 {
	private a_2() {
	}

	/** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
	public static int a(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
