/*
 * Handles the billing result for the "buy_all" product. A matching purchase stores the
 * all-purchased flag, which StrobeSettings treats as unlocking every item, and then reports to
 * PurchaseManager's callback. Failures are forwarded under the same id.
 */
package today.app.musicstrobe;

public final class BuyAllCallback implements AdsManager.AdsCallback {

    final PurchaseManager purchaseManager;

    public BuyAllCallback(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    @Override
    public void onPurchased(String productId) {
        if (productId.equals("buy_all")) {
            StrobeSettings.getInstance().setAllPurchased(true);
            purchaseManager.callback.onPurchased("buy_all");
        }
    }

    @Override
    public void onFailed(String errorMessage) {
        purchaseManager.callback.onFailed("buy_all", errorMessage);
    }
}
