// Stand-in for the support library's DrawableCompat (obfuscated `a_2`): wrap and tint.
package android.support.v4.b.a;

import android.graphics.drawable.Drawable;

public final class a_2 {
	private a_2() {
	}

	/** Wraps the drawable for tinting, so the shared one stays as it is. */
	public static Drawable d(Drawable drawable) {
		return drawable.mutate();
	}

	public static void a(Drawable drawable, int color) {
		drawable.setTint(color);
	}
}
