package view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import today.app.a.amusicstrobe.R;

/**
 * Help over the strobe screen: with no page argument the first-run intro, otherwise one page of
 * the help pager.
 */
public class HelpFragment extends Fragment {
	private static final String PAGE = "page";
	private static final int[] PAGES = {R.layout.fragment_help_page_modes, R.layout.fragment_help_page_bars};

	static HelpFragment newPage(int page) {
		HelpFragment fragment = new HelpFragment();
		Bundle args = new Bundle();
		args.putInt(PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = getArguments() == null ? R.layout.fragment_help : PAGES[getArguments().getInt(PAGE)];
		return inflater.inflate(layout, container, false);
	}
}
