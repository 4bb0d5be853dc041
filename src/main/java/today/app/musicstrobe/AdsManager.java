package today.app.musicstrobe;

import android.app.Activity;

import java.util.List;

import billing.Billing;

/**
 * Base of PurchaseManager: keeps the one store client of the app and runs connection, inventory
 * queries and purchases through it.
 */
public class AdsManager {
    /**
     * The one client, shared by every manager until release() disposes it.
     */
    private static Billing.BillingClient client;

    /**
     * The client this manager has asked to connect, so each manager connects to a client once.
     */
    private Billing.BillingClient connecting;
    protected boolean billingConnected;
    /**
     * The connected client; null until the connection answers.
     */
    protected Billing.BillingClient billingHelper;

    /**
     * Returns the client, making a new one when there is none or it was disposed. The first call
     * for a client connects it, and the callback hears onLoaded(true) once that connection is up;
     * later calls return the client without calling back.
     */
    protected Billing.BillingClient getBillingClient(final AdsLoadCallback callback) {
        if (client == null || client.disposed) {
            client = new Billing.BillingClient();
        }
        if (connecting != client) {
            connect(new Billing.BillingClient.ConnectListener() {
                @Override
                public void onConnected() {
                    callback.onLoaded(true);
                }
            });
        }
        return client;
    }

    /**
     * Connects the current client; billingConnected and billingHelper are set before the listener
     * hears of it.
     */
    protected void connect(final Billing.BillingClient.ConnectListener listener) {
        if (client == null || client.disposed) {
            client = new Billing.BillingClient();
        }
        final Billing.BillingClient billingClient = client;
        connecting = billingClient;
        billingConnected = false;
        billingHelper = null;
        billingClient.connect(new Billing.BillingClient.ConnectListener() {
            @Override
            public void onConnected() {
                billingConnected = true;
                billingHelper = billingClient;
                listener.onConnected();
            }
        });
    }

    protected void queryInventory(Billing.BillingClient.InventoryCallback callback, List<String> skus) {
        billingHelper.queryInventory(new Billing.InventoryRequest(skus), callback);
    }

    /**
     * Without a live connection the purchase fails at once.
     */
    protected void purchase(Activity activity, String sku, final AdsCallback callback) {
        if (!billingConnected || billingHelper == null || billingHelper.disposed) {
            callback.onFailed("Billing not connected");
            return;
        }
        billingHelper.purchase(activity, sku, new Billing.BillingClient.PurchaseListener() {
            @Override
            public void onPurchased(String productId) {
                callback.onPurchased(productId);
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        });
    }

    /**
     * Disposes the client; the next getBillingClient makes a new one.
     */
    public static void release() {
        if (client != null) {
            client.dispose();
            client = null;
        }
    }

    /**
     * Queries the inventory once the connection is up.
     */
    public class ConnectCallback implements Billing.BillingClient.ConnectListener {
        final Billing.BillingClient.InventoryCallback callback;
        final List<String> skus;

        public ConnectCallback(Billing.BillingClient.InventoryCallback callback, List<String> skus) {
            this.callback = callback;
            this.skus = skus;
        }

        @Override
        public void onConnected() {
            queryInventory(callback, skus);
        }
    }

    public interface AdsCallback {
        void onPurchased(String productId);

        void onFailed(String errorMessage);
    }

    public interface AdsLoadCallback {
        void onLoaded(boolean success);
    }
}
