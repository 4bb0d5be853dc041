// Stand-in for the app store's billing client: no store; it answers unpaid, and only a test marks a sku paid.
package billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Billing {

	/** One product as the store describes it; the products come from products.json beside this file. */
	public static final class InventoryItem {
		public final String title;
		public final String description;
		public final String subtitle;
		public final long weight;

		InventoryItem(JSONObject json) throws JSONException {
			title = json.getString("title");
			description = json.getString("description");
			subtitle = json.getString("subtitle");
			weight = json.getLong("weight");
		}
	}

	public static final class InventoryRequest {
		public final List<String> skus;

		public InventoryRequest(List<String> skus) {
			this.skus = skus;
		}
	}

	public static final class InventoryResponse {
		/** The asked skus the store sells, by sku. */
		public final Map<String, InventoryItem> items;
		private final Set<String> owned;

		InventoryResponse(Map<String, InventoryItem> items, Set<String> owned) {
			this.items = items;
			this.owned = owned;
		}

		public boolean isPurchased(String sku) {
			return owned.contains(sku);
		}
	}

	public static final class BillingClient {
		/** Skus a test has marked paid; nothing else fills it. */
		private static final Set<String> paid = new HashSet<>();

		/** True once disposed: no answer is delivered afterwards. */
		public boolean disposed;
		private final Handler handler = new Handler(Looper.getMainLooper());

		public interface ConnectListener {
			void onConnected();
		}

		public interface InventoryCallback {
			void onInventoryLoaded(InventoryRequest request, InventoryResponse response);
		}

		public interface PurchaseListener {
			void onPurchased(String sku);

			void onFailed(String message);
		}

		/** For tests only: the given skus count as paid from now on, all others as unpaid. */
		public static void setPaidForTest(String... skus) {
			paid.clear();
			Collections.addAll(paid, skus);
		}

		/** Answers later on the main thread, as a store service would; nothing after dispose. */
		private void answer(final Runnable answer) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!disposed) {
						answer.run();
					}
				}
			});
		}

		public void connect(final ConnectListener listener) {
			answer(new Runnable() {
				@Override
				public void run() {
					listener.onConnected();
				}
			});
		}

		public void queryInventory(final InventoryRequest request, final InventoryCallback callback) {
			answer(new Runnable() {
				@Override
				public void run() {
					JSONObject products = readProducts();
					Map<String, InventoryItem> items = new HashMap<>();
					Set<String> owned = new HashSet<>();
					try {
						for (String sku : request.skus) {
							if (products.has(sku)) {
								items.put(sku, new InventoryItem(products.getJSONObject(sku)));
								if (paid.contains(sku)) {
									owned.add(sku);
								}
							}
						}
					} catch (JSONException e) {
						throw new IllegalStateException("billing/products.json: " + e.getMessage(), e);
					}
					callback.onInventoryLoaded(request, new InventoryResponse(items, owned));
				}
			});
		}

		/** No payment can be made here: an unpaid sku fails, a sku a test marked paid is bought. */
		public void purchase(Activity activity, final String sku, final PurchaseListener listener) {
			answer(new Runnable() {
				@Override
				public void run() {
					if (paid.contains(sku)) {
						listener.onPurchased(sku);
					} else {
						listener.onFailed("Payment not completed: " + sku);
					}
				}
			});
		}

		/** No store screen is started for a result, so no activity result is the store's. */
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			return false;
		}

		public void dispose() {
			disposed = true;
		}

		private static JSONObject readProducts() {
			try (InputStream in = Billing.class.getResourceAsStream("products.json")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				return new JSONObject(out.toString("UTF-8"));
			} catch (IOException | JSONException | NullPointerException e) {
				throw new IllegalStateException("billing/products.json not readable", e);
			}
		}
	}
}
