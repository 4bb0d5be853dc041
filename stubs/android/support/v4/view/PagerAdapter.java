// Stand-in for the support library's PagerAdapter: makes and drops the ViewPager's pages.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
	public abstract int getCount();

	/** Adds the page for this position to the container and returns it. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);
}
