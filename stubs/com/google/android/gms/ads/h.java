// Stand-in for the ad SDK's interstitial ad: no ad server; a load completes on the main looper and a show puts up a plain "Ad" dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public final class h {
	/** Load state; a() says whether an ad is loaded and not yet shown. */
	public final State a = new State();
	private final Context context;
	private String unitId;
	private a_2 listener;

	public static final class State {
		private boolean loaded;

		public boolean a() {
			return loaded;
		}
	}

	public h(Context context) {
		this.context = context;
	}

	/** Ad unit id. */
	public void a(String unitId) {
		this.unitId = unitId;
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	/** Loads; an ad without a unit id fails to load with code 1 (invalid request). */
	public void a(c_2 request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (unitId == null || unitId.isEmpty()) {
					if (listener != null) listener.a(1);
				} else {
					a.loaded = true;
				}
			}
		});
	}

	/** Shows the loaded ad once. */
	public void a() {
		if (!a.loaded) return;
		a.loaded = false;
		TextView text = new TextView(context);
		text.setText("Ad");
		text.setTextSize(48);
		Dialog dialog = new Dialog(context);
		dialog.setContentView(text);
		dialog.show();
	}
}
