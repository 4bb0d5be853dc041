// Stand-in for the ad SDK's rewarded video ad: no ad server; a load completes on the main looper, a show puts up a plain "Ad" dialog whose video counts as watched, and closing it closes the ad.
package com.google.android.gms.ads.reward;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.c_2;

public final class b_2 {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private c listener;
	private boolean loaded;
	private boolean destroyed;

	public b_2(Context context) {
		this.context = context;
	}

	public void a(c listener) {
		this.listener = listener;
	}

	/** Loads the ad of the unit id; without one the load fails with code 1 (invalid request). */
	public void a(final String unitId, c_2 request) {
		post(new Runnable() {
			@Override
			public void run() {
				if (unitId == null || unitId.isEmpty()) {
					listener.a(1);
				} else {
					loaded = true;
					listener.a();
				}
			}
		});
	}

	public boolean a() {
		return loaded && !destroyed;
	}

	/** Shows the loaded ad once: opened, started, completed and rewarded; closed when the dialog goes. */
	public void b() {
		if (!a()) return;
		loaded = false;
		TextView text = new TextView(context);
		text.setText("Ad");
		text.setTextSize(48);
		Dialog dialog = new Dialog(context);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				post(new Runnable() {
					@Override
					public void run() {
						listener.d();
					}
				});
			}
		});
		dialog.show();
		post(new Runnable() {
			@Override
			public void run() {
				listener.b();
				listener.c();
				listener.f();
				listener.a(new a_2());
			}
		});
	}

	/** Pause: nothing plays in the background here. */
	public void a(Context context) {
	}

	/** Resume. */
	public void b(Context context) {
	}

	/** Destroy: no listener call follows. */
	public void c(Context context) {
		destroyed = true;
	}

	private void post(final Runnable call) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					call.run();
				}
			}
		});
	}
}
