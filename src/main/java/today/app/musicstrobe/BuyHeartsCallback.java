package today.app.musicstrobe;

public final class BuyHeartsCallback implements AdsManager.AdsCallback {

    final PurchaseManager purchaseManager;

    public BuyHeartsCallback(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    @Override
    public void onPurchased(String productId) {
        if (productId.equals("hearts")) {
            StrobeSettings.getInstance().setHeartsPurchased(true);
            // Mode 3 also sets the strobe colour to red inside setScreenMode.
            StrobeSettings.getInstance().setScreenMode(3);
            purchaseManager.callback.onPurchased("hearts");
        }
    }

    @Override
    public void onFailed(String errorMessage) {
        purchaseManager.callback.onFailed("hearts", errorMessage);
    }
}
