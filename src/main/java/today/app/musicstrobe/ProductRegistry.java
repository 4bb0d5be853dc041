/*
 * Holds, in one static list shared across the process, the store products still for sale, in the
 * order PurchaseManager adds them. StrobeSettings uses it to treat a product as unlocked for five
 * minutes after touchProduct stamps it. Lookups by id return the title or icon, or null when the
 * id is not listed.
 */
package today.app.musicstrobe;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ProductRegistry {
    private static final String TAG = ProductRegistry.class.getSimpleName() + ": ";

    /**
     * Holds only unpurchased products, since addProduct drops purchased ones.
     */
    private static List<ProductItem> products = new ArrayList<>();

    public static class ProductItem {
        private static final String logTag = ProductItem.class.getSimpleName() + ": ";

        public final String id;
        public final String title;
        public final Drawable icon;
        public final String description;
        public final String subtitle;
        public final long weight;
        public boolean purchased;
        /**
         * Stays zero until touchProduct sets it, so an untouched product reads as bought long ago
         * and isRecentlyPurchased returns false for it.
         */
        private long purchasedAt;

        public ProductItem(String id, String title, Drawable icon, String description, String subtitle, long weight, Boolean purchased) {
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.description = description;
            this.subtitle = subtitle;
            this.weight = weight;
            this.purchased = purchased;
        }

        @Override
        public String toString() {
            return title + " = " + purchased;
        }
    }

    public static List<ProductItem> getProducts() {
        return products;
    }

    public static void addProduct(ProductItem product) {
        if (!product.purchased) {
            products.add(product);
        }
    }

    public static boolean isRecentlyPurchased(String productId) {
        for (ProductItem p : products) {
            if (p.id.equals(productId)) {
                long age = System.currentTimeMillis() - p.purchasedAt;
                // Five minutes, that is 300,000 ms.
                if (age < 1000 * 60 * 5) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clearProducts() {
        products.clear();
    }

    public static void touchProduct(String id) {
        for (ProductItem p : products) {
            if (p.id.equals(id)) {
                p.purchasedAt = System.currentTimeMillis();
                break;
            }
        }
    }

    // Drops the "buy_all" bundle when it weighs more than the items listed before it
    public static void pruneProducts() {
        // Pruning runs only when fewer than 7 products are listed. Example: items weighing 100 and
        // 200 followed by buy_all at 500 sum to 300, which is under 500, so buy_all is removed.
        if (products.size() < 7) {
            long weights = 0;
            for (ProductItem p : products) {
                if (!p.id.equals("buy_all")) {
                    weights += p.weight;
                } else {
                    if (weights < p.weight) {
                        // The loop breaks right after the removal, because continuing a for-each
                        // over a list just changed would throw ConcurrentModificationException.
                        products.remove(p);
                        break;
                    }
                }
            }
            return;
        }
    }

    public static String getProductTitle(String sku) {
        for (ProductItem p : products) {
            if (p.id.equals(sku)) {
                return p.title;
            }
        }
        return null;
    }

    public static Drawable getProductIcon(String sku) {
        for (ProductItem p : products) {
            if (p.id.equals(sku)) {
                return p.icon;
            }
        }
        return null;
    }
}
