// Stand-in for the Appnext SDK's native ad: no ad server; a load completes on the main looper.
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.AppnextError;

public class NativeAd {
	private final String placementId;
	private NativeAdListener listener;
	private boolean destroyed;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(NativeAdListener listener) {
		this.listener = listener;
	}

	/** Loads; without a placement id the load fails. */
	public void loadAd(NativeAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || listener == null) return;
				if (placementId == null || placementId.isEmpty()) {
					listener.onError(NativeAd.this, new AppnextError("No placement id"));
				} else {
					listener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
