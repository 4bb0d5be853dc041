// Stand-in for the Appnext SDK start-up: no ad server, so there is nothing to start.
package com.appnext.base;

import android.content.Context;

public final class Appnext {
	public static void init(Context context) {
	}
}
