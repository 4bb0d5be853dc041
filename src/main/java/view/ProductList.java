/*
 * Lists the registered products and marks the row whose id equals the sku argument given to
 * newInstance. A tapped product goes to the host activity, which must implement
 * ProductSelectedListener. The adapter reads a snapshot of the registry taken when the view is
 * created, so later registry changes do not reach this list.
 */
package view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.ProductRegistry;
import today.app.musicstrobe.ProductRegistry.ProductItem;

/**
 * The shop: lists the products for sale, with the one asked for marked. A tap hands the product to
 * the activity's ProductSelectedListener, which starts its purchase.
 */
public class ProductList extends Fragment {
	private static final String ARG_SKU = "sku";

	public interface ProductSelectedListener {
		void onItemSelected(ProductItem item);
	}

	public static ProductList newInstance(String sku) {
		ProductList fragment = new ProductList();
		Bundle args = new Bundle();
		args.putString(ARG_SKU, sku);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop, container, false);
		// Null when the fragment was made without arguments, so item.id.equals(sku) is false for
		// every row and no row is marked.
		final String sku = getArguments() != null ? getArguments().getString(ARG_SKU) : null;
		ListView list = view.findViewById(R.id.lv_products);
		// A copy: the registry is cleared after a purchase while this list may still be laid out.
		list.setAdapter(new ArrayAdapter<ProductItem>(getActivity(), R.layout.item_product, new ArrayList<>(ProductRegistry.getProducts())) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				// Reuses the row the list recycles and inflates only when none is offered.
				if (row == null) {
					row = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);
				}
				ProductItem item = getItem(position);
				((ImageView) row.findViewById(R.id.iv_product_icon)).setImageDrawable(item.icon);
				((TextView) row.findViewById(R.id.tv_product_title)).setText(item.title);
				((TextView) row.findViewById(R.id.tv_product_subtitle)).setText(item.subtitle);
				((TextView) row.findViewById(R.id.tv_product_description)).setText(item.description);
				// Both cases set the background, because a reused row may still carry the marked
				// colour from the item it showed before.
				row.setBackgroundResource(item.id.equals(sku) ? R.color.shop_item_marked : android.R.color.transparent);
				return row;
			}
		});
		// The host activity must implement ProductSelectedListener, or the cast in the click
		// handler throws ClassCastException on the first tap.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				((ProductSelectedListener) getActivity()).onItemSelected((ProductItem) parent.getItemAtPosition(position));
			}
		});
		return view;
	}
}
