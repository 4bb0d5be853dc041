/*
 * Handles the billing result for "internal". A matching purchase stores the unlock, selects sound
 * mode 1 and reports to PurchaseManager's callback; failures are forwarded under the "internal"
 * id.
 */
package today.app.musicstrobe;

    public final class BuyInternalCallback implements AdsManager.AdsCallback {

        final PurchaseManager purchaseManager;

        public BuyInternalCallback(PurchaseManager purchaseManager) {
            this.purchaseManager = purchaseManager;
        }

        @Override
        public void onPurchased(String productId) {
            if (productId.equals("internal")) {
                StrobeSettings.getInstance().setInternalPurchased(true);
                // Sound mode 1 lies in the 0 to 2 range that setSoundMode accepts, so it is
                // stored.
                StrobeSettings.getInstance().setSoundMode(1);
                purchaseManager.callback.onPurchased("internal");
            }
        }

        @Override
        public void onFailed(String errorMessage) {
            purchaseManager.callback.onFailed("internal", errorMessage);
        }
    }
