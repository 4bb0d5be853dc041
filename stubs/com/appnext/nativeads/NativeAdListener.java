// Stand-in for the Appnext SDK's native ad listener; callers override and call super.
package com.appnext.nativeads;

import com.appnext.core.AppnextError;

public abstract class NativeAdListener {
	public void adImpression(NativeAd ad) {
	}

	public void onAdClicked(NativeAd ad) {
	}

	public void onAdLoaded(NativeAd ad) {
	}

	public void onError(NativeAd ad, AppnextError error) {
	}
}
