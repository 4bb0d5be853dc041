package com.google.android.gms.ads.c;

public final class R {

	public static final class string {
		/**
		 * Seven consecutive string ids.
		 */
		public static final int s1 = 2131558582;
		public static final int s2 = 2131558583;
		public static final int s3 = 2131558584;
		public static final int s4 = 2131558585;
		public static final int s5 = 2131558586;
		public static final int s6 = 2131558587;
		public static final int s7 = 2131558588;
	}
}
