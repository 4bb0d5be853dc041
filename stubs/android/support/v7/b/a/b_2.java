// Stand-in for the support library's AppCompatResources (obfuscated `b_2`): the drawable lookup.
package android.support.v7.b.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class b_2 {
	private b_2() {
	}

	public static Drawable b(Context context, int resId) {
		return context.getDrawable(resId);
	}
}
