/*
 * Extends the strobe screen with interstitial ads and a rewarded-video route to locked themes.
 * After creation it requests two interstitials and a rewarded ad through AdManager. The rewarded
 * listener retries failed loads, and when callback d runs with a reward recorded it shows the
 * reward dialog for currentSku and requests a fresh ad. A tap on a locked submenu item opens a
 * purchase dialog whose try button plays the rewarded ad when rewardedVideoAd.a() reports true;
 * otherwise it goes straight to the shop. A network reconnection requests the ads again.
 */
package view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AdManager;
import today.app.musicstrobe.Analytics;

public class ActivityStrobeExtended extends StrobeBaseActivity {
	private static final String TAG = ActivityStrobeExtended.class.getSimpleName() + ": ";
	private com.google.android.gms.ads.reward.b_2 rewardedVideoAd;

	/**
	 * Counts rewarded-ad load failures. Only the give-up branch resets it, so failures add up
	 * across reloads.
	 */
	private int rewardedLoadAttempts;

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		AdManager.loadAd(this, R.string.id_ad_interstitial_color);
		AdManager.loadAd(this, R.string.id_ad_interstitial_stop_strobbing);
		// loadRewardedVideo loads only while AdManager.getRewardedAd() is null; this destroy precedes
		// it for that check.
		AdManager.destroyRewardedAd(this);
		loadRewardedVideo();
	}

	private void loadRewardedVideo() {
		// Loading is skipped while AdManager already holds a rewarded ad, so repeated calls don't
		// stack loads.
		if (AdManager.getRewardedAd() == null) {
			rewardedVideoAd = AdManager.loadRewardedAd(this, new com.google.android.gms.ads.reward.c() {
				public boolean rewarded = false;

				@Override
				public void a() {}

				@Override
				public void a(int i) {
					// Retries loading a few times before giving up
					if (rewardedLoadAttempts++ < 5) {
						AdManager.destroyRewardedAd(ActivityStrobeExtended.this);
						loadRewardedVideo();
					} else {
						rewardedLoadAttempts = 0;
						AdManager.destroyRewardedAd(ActivityStrobeExtended.this);
						com.crashlytics.android.Crashlytics.logException(new Exception("onRewardedVideoAdFailedToLoad"));
					}
				}

				@Override
				public void a(com.google.android.gms.ads.reward.a_2 rewardItem) {
					// Consumed in d(), which shows the reward dialog only when this flag and
					// currentSku are both set, then clears the flag.
					rewarded = true;
				}

				@Override
				public void b() {}

				@Override
				public void c() {
					Analytics.trackScreen("Rewarded video");
				}

				@Override
				public void d() {
					if (rewarded && currentSku != null) {
						showRewardDialog();
						rewarded = false;
					}
					// Whether or not a reward was shown, the ad is destroyed and a new load
					// requested, so the next try starts from a fresh ad.
					AdManager.destroyRewardedAd(ActivityStrobeExtended.this);
					loadRewardedVideo();
				}

				@Override
				public void e() {}

				@Override
				public void f() {}
			});

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.bColor) {
			// The color interstitial is shown only from the second launch on, and a new one is
			// requested right after.
			if (settings.getLaunchNumber() >= 2) {
				AdManager.showAd(R.string.id_ad_interstitial_color);
				AdManager.loadAd(this, R.string.id_ad_interstitial_color);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClickSubmenu(final View v) {
		String sku;
		// Each locked theme maps to its sku and reaches showPurchaseDialog. Unlocked themes and
		// every other button go to the base class and return early.
		switch (v.getId()) {
			case R.id.bHearts:
				if (!this.settings.isHeartsUnlocked()) {
					sku = "hearts";
				} else {
					super.onClickSubmenu(v);
					return;
				}
				break;
			case R.id.bPumpkin:
				if (!this.settings.isPumpkinUnlocked()) {
					sku = "pumpkin";
				} else {
					super.onClickSubmenu(v);
					return;
				}
				break;
			case R.id.bSports:
				if (!this.settings.isSportUnlocked()) {
					sku = "sports";
				} else {
					super.onClickSubmenu(v);
					return;
				}
				break;
			case R.id.bStars:
				if (!this.settings.isStarsUnlocked()) {
					sku = "stars";
				} else {
					super.onClickSubmenu(v);
					return;
				}
				break;
			default:
				super.onClickSubmenu(v);
				return;
		}
		showPurchaseDialog(sku);
	}

	@Override
	final void showPurchaseDialog(final String sku) {
		dismissPopups();

		// With no rewardedVideoAd, or when its a() returns false, the purchase dialog is skipped
		// and the shop opens on that sku.
		if (rewardedVideoAd != null && rewardedVideoAd.a()) {
			super.showPurchaseDialog(sku);
		} else {
			openShopItem(sku);
			return;
		}

		emptyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (rewardedVideoAd != null && rewardedVideoAd.a()) {
					rewardedVideoAd.b();
					// The sku is stored when the ad starts so that the listener's d() knows which
					// item the reward belongs to.
					currentSku = sku;
				} else {
					showToast(R.string.toast_rewarded_not_loaded);
					Analytics.trackEvent(R.string.ga_category_system, R.string.ga_action_rewarded_didnt_load, null);
				}
			}
		};
		// The base class may not have built a dialog; without one there is no try button to wire.
		if (dialog == null) return;

		Button button_try = dialog.findViewById(R.id.b_try);
		button_try.setCompoundDrawablesWithIntrinsicBounds(null, null, android.support.v7.b.a.b_2.b(this, R.drawable.ic_dialog_try), null);
		button_try.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.popup_menu_padding));
		button_try.setOnClickListener(emptyClickListener);
	}

	@Override
	protected void onResume() {
		if (rewardedVideoAd != null) rewardedVideoAd.b(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (rewardedVideoAd != null)
			rewardedVideoAd.a(this);
		super.onPause();
	}

	@Override
	final void onNetworkConnected() {
		super.onNetworkConnected();
		AdManager.loadAd(this, R.string.id_ad_interstitial_color);
		// A rewarded ad is requested only when none is held, while the color interstitial is
		// requested on every reconnection.
		if (AdManager.getRewardedAd() == null) {
			loadRewardedVideo();
		}
	}

	@Override
	public void onDestroy() {
		AdManager.destroyRewardedAd(this );
		super.onDestroy();
	}
}
