/*
 * Loads and shows ads held in static fields: two interstitials keyed by string resource id, one
 * rewarded ad and one Appnext native ad. loadAd and loadNativeAd do nothing for ads-free users.
 * Interstitial loading also needs a network connection and an empty slot, and its listener clears
 * the slot and retries through the shared failCount. showAd passes the slot to
 * displayInterstitial, which either shows the ad and clears the slot or, for ids other than the
 * color one, launches ActivityBanner. suppressAds blocks further showAd calls for 10 seconds.
 */
package today.app.musicstrobe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.appnext.base.Appnext;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.internal.ads.aoc;
import com.google.android.gms.internal.ads.aoh;
import com.google.android.gms.internal.ads.aol;
import com.google.android.gms.internal.ads.aqn;
import com.google.android.gms.internal.ads.aqo;
import com.google.android.gms.internal.ads.ml;

import java.util.Random;

import today.app.a.amusicstrobe.R;

import view.ActivityBanner;

/**
 * All actions with ads
 * Loading and displaying interstitial ads.
 */
public class AdManager {
	private final static String TAG = AdManager.class.getSimpleName() + ": ";
	/**
	 * Set by suppressAds and cleared 10 seconds later; showAd does nothing while it is true.
	 */
	private static boolean adShowing = false;

	private static com.google.android.gms.ads.reward.b_2 rewardedAd;
	private static NativeAd nativeAd;
	private static com.google.android.gms.ads.h colorAd;
	private static com.google.android.gms.ads.h stopStrobeAd;
	/**
	 * Retry counter shared by interstitial and native failures.
	 */
	private static int failCount = 0;

  public static void destroyRewardedAd(Context context) {
    if(rewardedAd != null) {
      rewardedAd.c(context);
      // Clearing the field lets loadRewardedAd build a fresh one on its next call.
      rewardedAd = null;
    }
  }

  public interface NativeAdCallback {
		public void onNativeAdLoaded(NativeAd nativeAd);
	}

	private static com.google.android.gms.ads.h loadInterstitial(final Context context, final int id, com.google.android.gms.ads.h ad) {
		// Returns the current value unchanged when offline or when one already exists, so callers
		// always assign the result back to their field.
		if (!AppUtils.isNetworkConnected()) return ad;
		if (ad != null) return ad;

		ad = new com.google.android.gms.ads.h(context);

		ad.a(context.getString(id));
		ad.a(new com.google.android.gms.ads.a_2() {
			@Override
			public final void a(int i) {
				super.a(i);
				//nullify
				switch (id) {
					case R.string.id_ad_interstitial_color:
						colorAd = null;
						break;
					case R.string.id_ad_interstitial_stop_strobbing:
						stopStrobeAd = null;
						break;
					default:
						break;
				}

				// failCount values 0 through 4 trigger a retry; at 5 the chain stops and the
				// counter resets to 0.
				if (failCount++ < 5) {
					loadAd(context, id);
				} else {
					failCount = 0;
				}
			}
		});

		// The extras attach max_ad_content_rating G to the request through AdMobAdapter.
		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");
		com.google.android.gms.ads.c_2 adRequest = new c_2.a_2()

				.a(AdMobAdapter.class, extras)
				.a("090045CA0C87178DDFAB5B0E01050190")
				.a("83ED45597F0B2A05ACE6DB9FF476B950")
				.a("7CBAF693B22B9633C6DDA047ABD455AB")
				.a("68D24DA4AF969748C05915644D5CA325")
				.a("B3EEABB8EE11C2BE770B684D95219ECB")
				.a();

		ad.a(adRequest);
		return ad;
	}

	private static com.google.android.gms.ads.h displayInterstitial(com.google.android.gms.ads.h ad, final int id) {
		// Shows only when ad exists and ad.a.a() returns true; suppressAds runs first, so showAd
		// stays blocked for 10 seconds even if ad.a() throws.
		if (ad != null && ad.a.a()) {
			try {

				suppressAds();

				ad.a();
			} catch (Exception e) {
				com.crashlytics.android.Crashlytics.logException(e);
			}

			// Returning null clears the caller's field, so the next loadAd builds a new ad rather
			// than reusing a shown one.
			return null;

		} else {
			//replace interstitial ad with house banner
			if (id != R.string.id_ad_interstitial_color) {
				Intent i = new Intent(StrobeApplication.appContext, ActivityBanner.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(StrobeApplication.appContext.getString(R.string.intent_switch_banner), new Random().nextInt(2));
				try {
					StrobeApplication.appContext.startActivity(i);
				} catch (Exception e) {
					com.crashlytics.android.Crashlytics.logException(e);
				}
			}
		}

		// The unshown ad stays in its field for a later call.
		return ad;
	}

	public static com.google.android.gms.ads.reward.b_2 getRewardedAd() {
		return rewardedAd;
	}

	public static com.google.android.gms.ads.reward.b_2 loadRewardedAd(final Context context, final com.google.android.gms.ads.reward.c callback) {
		// When offline, returns the current field, which may be null.
		if (!AppUtils.isNetworkConnected()) return rewardedAd;

		if (rewardedAd == null) {
			String id = context.getString(R.string.id_ad_admob_rewarded);
			aqn settingsManager = aqn.a();
			// settingsManager.b is set up under the aqn.a lock and only while it is null, so
			// concurrent callers build it once.
			synchronized (aqn.a) {
				if (settingsManager.b == null) {
					if (context == null) {
						throw new IllegalArgumentException("Context cannot be null.");
					}

					try {
						aoc adsBuilder = aol.b();
						settingsManager.b = aoc.a(context, false, new aoh(adsBuilder, context));
						settingsManager.b.a();
						if (id != null) {
							settingsManager.b.a(id, com.google.android.gms.b.b_2.a(new aqo(settingsManager, context)));
						}
					} catch (RemoteException e) {
						ml.c("MobileAdsSettingManager initialization failed", e);
					}
				}
			}

			rewardedAd = aqn.a().a(context);

			// Every event is forwarded to the caller's callback; a(int) also clears rewardedAd so
			// the next call starts over.
			rewardedAd.a(new com.google.android.gms.ads.reward.c() {

				@Override
				public void a() {
					callback.a();
				}

				@Override
				public void a(int i) {
					rewardedAd = null;
					callback.a(i);
				}

				@Override
				public void a(com.google.android.gms.ads.reward.a_2 reward) {
					callback.a(reward);

				}

				@Override
				public void b() {
					callback.b();
				}

				@Override
				public void c() {
					callback.c();
				}

				@Override
				public void d() {
					callback.d();
				}

				@Override
				public void e() {
					callback.e();
				}

				@Override
				public void f() {
					callback.f();
				}
			});

			String TEST_ID = "090045CA0C87178DDFAB5B0E01050190";
			// The load request is sent only on the call that created rewardedAd.
			rewardedAd.a(context.getString(R.string.id_ad_admob_rewarded), new c_2.a_2()
					.a(TEST_ID)
					.a("83ED45597F0B2A05ACE6DB9FF476B950")
					.a("7CBAF693B22B9633C6DDA047ABD455AB")
					.a("68D24DA4AF969748C05915644D5CA325")
					.a("B3EEABB8EE11C2BE770B684D95219ECB")
					.a());
		}

		return rewardedAd;
	}

	public static void showAd(final int id) {
		// Ads-free users never see interstitials; this check comes before all the others.
		if (StrobeSettings.getInstance().isAdsFree()) return;

		// Also requires no ad shown in the last 10 seconds, AppUtils.isEnabled() and a connection;
		// ids other than the two interstitials are ignored.
		if (!adShowing && AppUtils.isEnabled() && AppUtils.isNetworkConnected())
			switch (id) {
				case R.string.id_ad_interstitial_color:
					colorAd = displayInterstitial(colorAd, id);
					break;

				case R.string.id_ad_interstitial_stop_strobbing:
					stopStrobeAd = displayInterstitial(stopStrobeAd, id);
					break;
				default:
			}
	}

	/**
	 * Suppresses all ads for 10 seconds.
	 */
	static void suppressAds() {
		adShowing = true;
		// new Handler() binds to the calling thread's looper, so this must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adShowing = false;
			}
		}, 10000);
	}

  public static void loadAd(final Context context, final int id) {
		if (StrobeSettings.getInstance(context).isAdsFree()) return;

		switch (id) {
			case R.string.id_ad_interstitial_color:
				colorAd = loadInterstitial(context, id, colorAd);
				break;
      case R.string.id_ad_interstitial_stop_strobbing:
        // Assigning the result back keeps the field unchanged when loading is skipped.
        stopStrobeAd =      							loadInterstitial(context, id, stopStrobeAd);
        break;


			default:
				break;
		}


  }

	public static void loadNativeAd(final Context context, final int id, final NativeAdCallback callback) {
		if (StrobeSettings.getInstance(context).isAdsFree()) return;

		// The previous native ad is destroyed before it is replaced, so only one is held.
		if (nativeAd != null) nativeAd.destroy();

		if (StrobeSettings.getInstance(context).isAdsFree()) return;
//Appnext
		Appnext.init(context);
		NativeAd ad = new NativeAd(context, context.getString(id));
		nativeAd = ad;
		ad.setAdListener(new NativeAdListener() {
			@Override
			public void adImpression(NativeAd ad) {
				super.adImpression(ad);
			}

			@Override
			public void onAdClicked(NativeAd nativeAd) {
				super.onAdClicked(nativeAd);
			}

			@Override
			public void onAdLoaded(NativeAd nativeAd) {
				super.onAdLoaded(nativeAd);
				// Each loaded ad is handed to the caller's callback.
				callback.onNativeAdLoaded(nativeAd);
			}

			@Override
			public void onError(NativeAd nativeAd, AppnextError error) {
				super.onError(nativeAd, error);
				// Shares failCount with interstitial retries, so failures of both kinds count
				// toward the same limit of five.
				if (failCount++ < 5) {
					loadNativeAd(context, id, callback);
				} else {
					failCount = 0;
				}
			}
		});
		ad.loadAd(new NativeAdRequest());

	}

}
