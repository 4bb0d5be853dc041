/*
 * Links the app's in-app products to the billing layer inherited from AdsManager. Construction
 * through init loads the catalogue. Once billing is connected and the registry is empty, an
 * inventory query for seven SKUs fills ProductRegistry with titles, icons and weights, and copies
 * each SKU's purchased state into StrobeSettings. Each buy method starts a purchase for one SKU.
 * Its callback stores the unlock on success, sometimes also switching screen or sound mode, and
 * reports to the app's PurchaseCallback; failures are forwarded with the SKU id.
 */
package today.app.musicstrobe;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import billing.Billing;
import today.app.a.amusicstrobe.R;

public class PurchaseManager extends AdsManager {

    public static final String TAG = PurchaseManager.class.getSimpleName() + ": ";

    /**
     * Set by init; getInstance returns null until init has been called.
     */
    static PurchaseManager instance;

    public Billing.BillingClient billing;
    public PurchaseCallback callback;

    /**
     * The activity that the callback returned at construction; it is used to load product icons.
     */
    final Context context;

    public static void init(PurchaseCallback callback) {
        instance = new PurchaseManager(callback);
    }

    private PurchaseManager(PurchaseCallback callback) {
        super();
        this.callback = callback;
        this.context = callback.getActivity();
        // Runs last, so callback and context are already set before the inventory callback can use
        // them.
        loadProducts();
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    private void loadProducts() {
        // The load callback runs loadProducts again once billing has loaded. The guard below keeps
        // that second pass from reloading when the registry is already filled.
        billing = getBillingClient(new AdsLoadCallback() {
            @Override
            public void onLoaded(boolean success) {
                if (success) {
                    loadProducts();
                }
            }
        });
        // Skipped until billing is connected. An empty registry is the signal that the catalogue
        // still needs loading.
        if (billing != null && billingConnected
                && ProductRegistry.getProducts().size() <= 0) {
            ProductRegistry.clearProducts();
            final List<String> products = new ArrayList<>();
            products.add("pumpkin");
            products.add("stars");
            products.add("hearts");
            products.add("sports");
            products.add("internal");
            products.add("remove_ads");
            // buy_all must stay last, because pruneProducts sums the weights of the products added
            // before it.
            products.add("buy_all");
            final Billing.BillingClient.InventoryCallback inventoryCallback = new Billing.BillingClient.InventoryCallback() {
                @Override
                public void onInventoryLoaded(Billing.InventoryRequest request, Billing.InventoryResponse inventoryResponse) {
                    for (String sku : products) {
                        try {
                            // A SKU missing from the response gives a null item. The
                            // NullPointerException from reading its fields is caught below, so
                            // that SKU is neither listed nor written to settings.
                            Billing.InventoryItem item = inventoryResponse.items.get(sku);
                            Drawable icon;
                            switch (sku) {
                                case "remove_ads":
                                    icon = context.getResources().getDrawable(R.drawable.ic_remove_ads);
                                    break;
                                case "stars":
                                    icon = context.getResources().getDrawable(R.drawable.ic_stars);
                                    break;
                                case "hearts":
                                    icon = context.getResources().getDrawable(R.drawable.ic_hearts_menu);
                                    break;
                                case "sports":
                                    icon = context.getResources().getDrawable(R.drawable.ic_sports_menu);
                                    break;
                                case "pumpkin":
                                    icon = context.getResources().getDrawable(R.drawable.ic_ghost_menu);
                                    break;
                                case "internal":
                                    icon = context.getResources().getDrawable(R.drawable.ic_mode_internal);
                                    break;
                                case "buy_all":
                                    icon = context.getResources().getDrawable(R.drawable.ic_music_strobe_white);
                                    break;
                                default:
                                    icon = context.getResources().getDrawable(R.drawable.ic_music_strobe_white);
                                    break;
                            }
                            // addProduct keeps only unpurchased items, so owned products never
                            // appear in the registry.
                            ProductRegistry.addProduct(new ProductRegistry.ProductItem(sku, item.title,
                                    icon, item.description, item.subtitle, item.weight, inventoryResponse.isPurchased(sku)));
                            StrobeSettings strobeSettings = StrobeSettings.getInstance();
                            // The flag is stored whether true or false, so a false result clears a
                            // previously stored unlock.
                            boolean isPurchased = inventoryResponse.isPurchased(sku);
                            switch (sku) {
                                case "remove_ads":
                                    StrobeSettings.getInstance().setAdsRemoved(isPurchased);
                                    // Fires onClosed after the ads state is stored, whether or not
                                    // ads were removed.
                                    callback.onClosed();
                                    break;
                                case "stars":
                                    strobeSettings.setStarsPurchased(isPurchased);
                                    break;
                                case "hearts":
                                    strobeSettings.setHeartsPurchased(isPurchased);
                                    break;
                                case "sports":
                                    strobeSettings.setSportPurchased(isPurchased);
                                    break;
                                case "pumpkin":
                                    strobeSettings.setPumpkinPurchased(isPurchased);
                                    break;
                                case "internal":
                                    strobeSettings.setInternalPurchased(isPurchased);
                                    break;
                                case "buy_all":
                                    strobeSettings.setAllPurchased(isPurchased);
                                    break;
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                    // Runs once after all SKUs are handled, so the list order matches the SKU list
                    // above.
                    ProductRegistry.pruneProducts();
                }
            };
            // Queries at once when already connected. Otherwise connect is handed a
            // ConnectCallback holding the same inventory callback and SKU list.
            if (billingHelper != null && billingConnected) {
                queryInventory(inventoryCallback, products);
            } else {
                connect(new ConnectCallback(inventoryCallback, products));
            }
        }
    }

    public void buyRemoveAds() {
        // Each purchase uses the activity the app's PurchaseCallback supplies at the time of the
        // call.
        purchase(callback.getActivity(), "remove_ads", new AdsCallback() {
            @Override
            public void onPurchased(String productId) {
                // Only a matching id stores the flag, and isAdsFree then reports ads as off.
                if (productId.equals("remove_ads")) {
                    StrobeSettings.getInstance().setAdsRemoved(true);
                    callback.onPurchased("remove_ads");
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                callback.onFailed("remove_ads", errorMessage);
            }
        });
    }

    /**
     * Unlocks sports and switches to screen mode 4. Other ids are ignored.
     */
    public void buySports() {
        purchase(callback.getActivity(), "sports", new AdsCallback() {
            @Override
            public void onPurchased(String productId) {
                if (productId.equals("sports")) {
                    StrobeSettings.getInstance().setSportPurchased(true);
                    StrobeSettings.getInstance().setScreenMode(4);
                    callback.onPurchased("sports");
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                callback.onFailed("sports", errorMessage);
            }
        });
    }

    /**
     * BuyPumpkinCallback stores the unlock and switches to screen mode 5.
     */
    public void buyPumpkin() {
        purchase(callback.getActivity(), "pumpkin", new BuyPumpkinCallback(this));
    }

    /**
     * Unlocks stars and switches to screen mode 2, which also sets the colour to yellow. Other ids
     * are ignored.
     */
    public void buyStars() {
        purchase(callback.getActivity(), "stars", new AdsCallback() {
            @Override
            public void onPurchased(String productId) {
                if (productId.equals("stars")) {
                    StrobeSettings.getInstance().setStarsPurchased(true);
                    StrobeSettings.getInstance().setScreenMode(2);
                    callback.onPurchased("stars");
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                callback.onFailed("stars", errorMessage);
            }
        });
    }

    public void buyHearts() {
        // BuyHeartsCallback stores the unlock and switches to screen mode 3, which also sets the
        // colour to red.
        purchase(callback.getActivity(), "hearts", new BuyHeartsCallback(this));
    }

    public void buyInternal() {
        // BuyInternalCallback stores the unlock and selects sound mode 1.
        purchase(callback.getActivity(), "internal", new BuyInternalCallback(this));
    }

    public void buyAll() {
        // BuyAllCallback stores the all-purchased flag that every unlock check in StrobeSettings
        // honours.
        purchase(callback.getActivity(), "buy_all", new BuyAllCallback(this));
    }

    /**
     * Implemented by the app's UI. getActivity supplies both the icon context and the purchase
     * activity, and the other methods receive results tagged with the SKU id.
     */
    public interface PurchaseCallback {
        Activity getActivity();

        void onPurchased(String productId);

        void onFailed(String productId, String errorMessage);

        void onClosed();
    }
}
