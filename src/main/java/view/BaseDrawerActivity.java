/*
 * Base for the drawer screens. onCreate sets up Crashlytics, the layout and StrobeSettings.
 * onPostCreate wires the toolbar to a drawer toggle and connects billing. Navigation choices are
 * then routed to activities or the shop. Billing goes through PurchaseManager, which
 * connectBilling reinitializes whenever the helper or its client is missing or disposed; product
 * picks and activity results pass through billingHelper. A NetworkReceiver, registered in onResume
 * and removed in onPause, calls onNetworkConnected, which subclasses extend, when the
 * INTENT_INTERNET broadcast arrives and a network is connected.
 */
package view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import billing.Billing.BillingClient;
import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AdsManager;
import today.app.musicstrobe.Analytics;
import today.app.musicstrobe.AppUtils;
import today.app.musicstrobe.ProductRegistry;
import today.app.musicstrobe.ProductRegistry.ProductItem;
import today.app.musicstrobe.PurchaseManager;
import today.app.musicstrobe.StrobeSettings;

@SuppressWarnings("unused")
public abstract class BaseDrawerActivity extends android.support.v7.app.e implements NavigationView.a_2, ProductList.ProductSelectedListener {
	private static final String TAG = BaseDrawerActivity.class.getSimpleName() + ": ";
	/**
	 * The stored settings; billingHelper holds the PurchaseManager.
	 */
	protected StrobeSettings settings;
	protected NavigationView navigationView;
	protected PurchaseManager billingHelper;
	private NetworkReceiver networkReceiver;

	static {
		android.support.v7.app.g.l();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
		setContentView(R.layout.activity_main);

		// Assigned here, before onPostCreate and subclass code read it.
		settings = StrobeSettings.getInstance(this);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		Toolbar toolbar = findViewById(R.id.toolbarTop);
		if (toolbar != null) {
			if (e().a() == null) {
				e().a(toolbar);
			}
			e().a().a();
			final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
			android.support.v7.app.b_2 actionBarDrawerToggle = new android.support.v7.app.b_2(this, drawerLayout, toolbar);
			// Sync the drawer indicator with the current drawer state
			actionBarDrawerToggle.b(actionBarDrawerToggle.b.b() ? 1 : 0);
			if (actionBarDrawerToggle.d) {
				android.support.v7.c.a.b_2 mDrawerArrowDrawable = actionBarDrawerToggle.c_3;
				int mOpenDrawerContentDescRes = actionBarDrawerToggle.f;
				int mCloseDrawerContentDescRes = actionBarDrawerToggle.e;
				int res;
				if (actionBarDrawerToggle.b.b()) {
					res = mOpenDrawerContentDescRes;
				} else {
					res = mCloseDrawerContentDescRes;
				}

				if (!actionBarDrawerToggle.h && !actionBarDrawerToggle.a.c()) {
					Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
					actionBarDrawerToggle.h = true;
				}

				actionBarDrawerToggle.a.a(mDrawerArrowDrawable, res);
			}
			drawerLayout.a(actionBarDrawerToggle);
		}
		// Runs on every onPostCreate after the drawer is wired; connectBilling skips
		// reinitialization while a live client exists.
		connectBilling();
	}

	@Override
	public final boolean a(MenuItem menuItem) {
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		drawerLayout.a();

		Intent intent = null;

		switch (menuItem.getItemId()) {
			case R.id.nav_music_strobe:
				intent = new Intent(this, ActivityStrobeExtended.class);
				break;

			case R.id.nav_help:
				intent = new Intent(this, ActivityStrobeExtended.class);
				intent.putExtra("extra_show_help", true);
				break;

			case R.id.nav_info:
				intent = new Intent(this, ActivityInfo.class);
				intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_info);
				break;

			case R.id.nav_rate:
				intent = new Intent(this, ActivityInfo.class);
				intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_rate);
				break;

			case R.id.nav_share:
				intent = new Intent(this, ActivityInfo.class);
				intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_share);
				break;

			case R.id.nav_feedback:
				intent = new Intent(this, ActivityInfo.class);
				intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_feedback);
				break;

			case R.id.nav_remove_ads:
				openShopItem("remove_ads");
				break;
		}

		if (intent != null) {
			// NO_HISTORY keeps the launched activity out of the back stack once the user leaves
			// it. Unmatched ids start nothing, but the selection still returns true.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
		return true;
	}

	protected final void openShopItem(String sku) {
		// With no products registered the shop is not opened: a toast is shown and billing
		// reconnection is attempted, so a later tap can succeed.
		if (ProductRegistry.getProducts().size() == 0) {
			showToast(R.string.toast_data_not_available);
			connectBilling();
			return;
		}
		Intent intent = new Intent(this, ActivityInfo.class);
		intent.putExtra("ActivityInfoFragment", R.string.tag_fragment_shop);
		intent.putExtra("Shop_item_sku", sku);
		startActivity(intent);
	}

	public final void showToast(int resText) {
		Toast.makeText(this, resText, Toast.LENGTH_LONG).show();
	}

	final void connectBilling() {
		// Reinitializes only when there is no helper, no billing client, or a disposed one. This
		// keeps repeated calls from onPostCreate, network changes and failed taps from creating
		// duplicate connections.
		if (billingHelper == null || billingHelper.billing == null || billingHelper.billing.disposed) {
			PurchaseManager.init(new PurchaseManager.PurchaseCallback() {
				@Override
				public void onPurchased(String sku) {
					Analytics.trackEvent(getString(R.string.ga_category_iap), sku, getString(R.string.ga_label_success));
					// After a purchase the registry is emptied, so openShopItem refuses to open
					// the shop until products are registered again.
					ProductRegistry.clearProducts();
					Intent intent = new Intent(BaseDrawerActivity.this, ActivityStrobeExtended.class);
					startActivity(intent);
				}

				@Override
				public void onClosed() {
					// Rebuilds the navigation listener when the billing flow closes.
					setupNavigationView();
				}

				@Override
				public void onFailed(String sku, String message) {
					Analytics.trackEvent(getString(R.string.ga_category_iap), sku, getString(R.string.ga_label_error) + ": " + message);
				}

				@Override
				public Activity getActivity() {
					return BaseDrawerActivity.this;
				}
			});
			billingHelper = PurchaseManager.getInstance();
		}
	}

	protected void setupNavigationView() {
		navigationView = findViewById(R.id.nav_view);
		if (navigationView == null) return;
		navigationView.setNavigationItemSelectedListener(this);
	}

	@Override
	public final void onItemSelected(ProductItem item) {
		try {
			// Ids with no matching case do nothing.
			switch (item.id) {
				case "remove_ads":
					billingHelper.buyRemoveAds();
					break;
				case "sports":
					billingHelper.buySports();
					break;
				case "pumpkin":
					billingHelper.buyPumpkin();
					break;
				case "stars":
					billingHelper.buyStars();
					break;
				case "hearts":
					billingHelper.buyHearts();
					break;
				case "internal":
					billingHelper.buyInternal();
					break;
				case "buy_all":
					billingHelper.buyAll();
					break;
			}
		} catch (NullPointerException e) {
			// A NullPointerException, for example while billingHelper is still null, triggers a
			// reconnect and is logged instead of crashing the tap. The purchase itself is not
			// retried.
			connectBilling();
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupNavigationView();

		networkReceiver = new NetworkReceiver();
		// A new receiver is registered on each resume and unregistered in onPause, so the two
		// calls must stay paired.
		this.registerReceiver(networkReceiver, new IntentFilter(getString(R.string.INTENT_INTERNET)));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(networkReceiver);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BillingClient billing = billingHelper.billing;
		// The result goes to super only when there is no live billing client or the client does
		// not handle this request.
		if (billing == null || billing.disposed || !billing.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	void onNetworkConnected() {
		// Subclasses call super first, so analytics and billing are set up before their own ad
		// reloads.
		Analytics.init();
		connectBilling();
	}

	void onDataReady() {

	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		// An open drawer is only closed; otherwise back passes to super.
		if (drawerLayout != null && drawerLayout.b()) {
			drawerLayout.a();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		AdsManager.release();
		super.onDestroy();
	}

	public final class NetworkReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Connectivity is checked again on each broadcast, so onNetworkConnected runs only
			// when an active network reports connected.
			if (AppUtils.isNetworkConnected()) {
				onNetworkConnected();
			}
		}
	}
}
