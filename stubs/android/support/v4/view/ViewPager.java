// Stand-in for the support library's ViewPager: shows the adapter's page for the current item and tells listeners `d`.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public class ViewPager extends FrameLayout {
	/** Told of each page shown by setCurrentItem; created by the caller. */
	public List<e> d;
	private PagerAdapter adapter;
	private int currentItem;
	private Object page;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null && page != null) {
			this.adapter.destroyItem(this, currentItem, page);
		}
		this.adapter = adapter;
		currentItem = 0;
		page = null;
		if (adapter != null && adapter.getCount() > 0) {
			page = adapter.instantiateItem(this, 0);
		}
	}

	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == currentItem && page != null) {
			return;
		}
		if (page != null) {
			adapter.destroyItem(this, currentItem, page);
		}
		currentItem = item;
		page = adapter.instantiateItem(this, item);
		if (d != null) {
			for (e listener : d) {
				listener.a(item);
			}
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public interface e {
		/** A page was selected. */
		void a(int position);
	}
}
