// Stand-in for the ad SDK's rewarded video listener.
package com.google.android.gms.ads.reward;

public interface c {
	/** Loaded. */
	void a();

	/** Failed to load, with an error code. */
	void a(int errorCode);

	/** The user earned the reward. */
	void a(a_2 reward);

	/** Opened. */
	void b();

	/** Video started. */
	void c();

	/** Closed. */
	void d();

	/** Left the application. */
	void e();

	/** Video completed. */
	void f();
}
