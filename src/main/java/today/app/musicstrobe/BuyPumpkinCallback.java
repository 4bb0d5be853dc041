/*
 * Handles the billing result for "pumpkin". A matching purchase stores the unlock, switches to
 * screen mode 5 and reports to PurchaseManager's callback; failures are forwarded under the
 * "pumpkin" id.
 */
package today.app.musicstrobe;

public final class BuyPumpkinCallback implements AdsManager.AdsCallback {

    final PurchaseManager purchaseManager;

    public BuyPumpkinCallback(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    @Override
    public void onPurchased(String productId) {
        if (productId.equals("pumpkin")) {
            StrobeSettings.getInstance().setPumpkinPurchased(true);
            // Mode 5 is stored without touching the colour, unlike modes 1 to 3.
            StrobeSettings.getInstance().setScreenMode(5);
            purchaseManager.callback.onPurchased("pumpkin");
        }
    }

    @Override
    public void onFailed(String errorMessage) {
        purchaseManager.callback.onFailed("pumpkin", errorMessage);
    }
}
