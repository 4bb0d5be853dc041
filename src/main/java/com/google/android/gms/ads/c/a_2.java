package com.google.android.gms.ads.c;

public final class a_2 {

	public static final class a_3 {
		/**
		 * Seven consecutive resource ids, assigned once in the static initializer.
		 */
		public static final int s1;
		public static final int s2;
		public static final int s3;
		public static final int s4;
		public static final int s5;
		public static final int s6;
		public static final int s7;

		static {
			s1 = 2131558582;
			s2 = 2131558583;
			s3 = 2131558584;
			s4 = 2131558585;
			s5 = 2131558586;
			s6 = 2131558587;
			s7 = 2131558588;
		}

	}
}
