/*
 * Robolectric tests of the purchase path. start() tells the fake store which skus are owned,
 * builds ActivityInfo and runs the main looper so the inventory answer is applied. openShop() asks
 * that activity to open one sku, replays the Intent it started as a second ActivityInfo and
 * returns its product list. tap() clicks the matching row. The checks then read the outcome from
 * ProductRegistry, StrobeSettings, the log and the next started activity.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import billing.Billing;
import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.AppState;
import today.app.musicstrobe.ProductRegistry;
import today.app.musicstrobe.StrobeSettings;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * The activity built by start(); openShop() needs start() to have run first in the same test.
	 */
	private ActivityInfo first;

	@Before
	public void reset() {
		// Runs before each test, because every check below reads static state through
		// StrobeSettings.getInstance() and ProductRegistry.
		AppState.reset();
	}

	/** Starts the app with the store answering the given skus as owned, then waits for the inventory. */
	private void start(String... paid) {
		Billing.BillingClient.setPaidForTest(paid);
		first = Robolectric.buildActivity(ActivityInfo.class).setup().get();
		// Without this idle, callbacks posted to the main looper would not have run, and the
		// registry and unlock flags would still be unset when the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView openShop(String sku) {
		first.openShopItem(sku);
		Intent intent = shadowOf(first).getNextStartedActivity();
		// The shop is a second ActivityInfo, built from the Intent that openShopItem started, so
		// it receives the same extras the app would pass.
		ActivityInfo shop = Robolectric.buildActivity(ActivityInfo.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) shop.findViewById(R.id.lv_products);
	}

	private void tap(ListView list, String sku) {
		for (int i = 0; i < list.getCount(); i++) {
			// Assumes every adapter item is a ProductItem; a row of any other type would throw
			// ClassCastException here.
			if (((ProductRegistry.ProductItem) list.getItemAtPosition(i)).id.equals(sku)) {
				// Clicks every row whose id matches, passing the position as the row id. If no row
				// matches, nothing is clicked and the test sees no change.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// Lets posted purchase callbacks finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inventoryFillsRegistryFromDataFileAndWritesFlags() {
		start("internal", "sports", "hearts");
		List<String> ids = new ArrayList<>();
		for (ProductRegistry.ProductItem p : ProductRegistry.getProducts()) ids.add(p.id);
		// owned skus are left out; buy_all (8) weighs more than the rest (2 + 2 + 2) and is pruned
		assertEquals("[pumpkin, stars, remove_ads]", ids.toString());
		assertEquals("Pumpkin mode", ProductRegistry.getProductTitle("pumpkin"));
		StrobeSettings settings = StrobeSettings.getInstance();
		assertTrue(settings.isInternalUnlocked() && settings.isSportUnlocked() && settings.isHeartsUnlocked());
		assertFalse(settings.isStarsUnlocked() || settings.isPumpkinUnlocked() || settings.isAdsFree());
	}

	@Test
	public void shopListsProductsAndUnpaidPurchaseChangesNothing() {
		start();
		ListView list = openShop("hearts");
		// start() with no skus leaves every product unowned, so all 7 are listed.
		assertEquals(7, list.getCount());
		assertEquals("hearts", ((ProductRegistry.ProductItem) list.getItemAtPosition(2)).id);
		int marked = first.getColor(R.color.shop_item_marked);
		// Row 2 is the sku passed to openShop(), so it alone takes the marked background colour.
		assertEquals(marked, ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());
		assertNotEquals(marked, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());

		ShadowLog.clear();
		// No sku was set as paid, so the purchase fails. The unlock flag stays false, screen mode
		// stays 1, no product is dropped and an Analytics log entry carries the error label.
		tap(list, "hearts");
		assertFalse(StrobeSettings.getInstance().isHeartsUnlocked());
		assertEquals(1, StrobeSettings.getInstance().getScreenMode());
		assertEquals(7, ProductRegistry.getProducts().size());
		String log = ShadowLog.getLogsForTag("Analytics").toString();
		assertTrue(log, log.contains("hearts, " + first.getString(R.string.ga_label_error)));
	}

	@Test
	public void paidSkuUnlocksItsModeAndReturnsToStrobe() {
		start();
		ListView list = openShop("pumpkin");
		// The sku is marked paid only after the shop has loaded, so pumpkin is still listed and
		// the tap's purchase succeeds.
		Billing.BillingClient.setPaidForTest("pumpkin");
		tap(list, "pumpkin");
		assertTrue(StrobeSettings.getInstance().isPumpkinUnlocked());
		assertEquals(5, StrobeSettings.getInstance().getScreenMode());
		// The shop activity is the list's context; after a successful purchase it starts
		// ActivityStrobeExtended.
		Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ActivityStrobeExtended.class.getName(), next.getComponent().getClassName());
	}
}
