/*
 * Feeds the help pager its pages: each position gets a HelpFragment for that page, added to the
 * pager's container by a fragment transaction and removed again when the pager drops the page.
 */
package view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * The two help pages, each a HelpFragment put into the pager through the fragment manager.
 */
public class HelpPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;

	public HelpPagerAdapter(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		// Must match the number of page layouts in HelpFragment, which uses the position as the
		// index into them.
		return 2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment page = HelpFragment.newPage(position);
		fragmentManager.beginTransaction().add(container.getId(), page).commit();
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragmentManager.beginTransaction().remove((Fragment) object).commit();
	}
}
