/*
 * Hosts one fragment picked by an int extra that holds a string resource id, defaulting to the
 * info page. That id also becomes the fragment's tag, through getString, and PageFragment keeps it
 * in its arguments to choose its text, its button and its screen name. A page's button calls back
 * into onPageAction, so PageFragment only works inside an ActivityInfo.
 */
package view;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.Analytics;
import today.app.musicstrobe.StrobeApplication;

/**
 * Shows the fragment named by the int extra "ActivityInfoFragment": info, rate, share, feedback
 * or the shop (with the "Shop_item_sku" extra).
 */
public class ActivityInfo extends BaseDrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stub must be inflated before the transaction, since it brings in the layout that
		// holds info_container.
		ViewStub stub = findViewById(R.id.layout_main_stub);
		stub.setLayoutResource(R.layout.activity_info);
		stub.inflate();
		int tag = getIntent().getIntExtra("ActivityInfoFragment", R.string.tag_fragment_info);
		Fragment fragment;
		if (tag == R.string.tag_fragment_info) {
			fragment = new InfoFragment();
		} else if (tag == R.string.tag_fragment_shop) {
			fragment = ProductList.newInstance(getIntent().getStringExtra("Shop_item_sku"));
		} else {
			// Every other id, including unknown ones, becomes a page; PageFragment shows the
			// feedback texts for any id that is not rate or share.
			fragment = PageFragment.newInstance(tag);
		}
		getFragmentManager().beginTransaction().replace(R.id.info_container, fragment, getString(tag)).commit();
	}

	/**
	 * The button of the rate, share or feedback page.
	 */
	final void onPageAction(int tag) {
		// An id that matches none of the three does nothing.
		if (tag == R.string.tag_fragment_rate) {
			((StrobeApplication) getApplication()).goToMarket(getPackageName());
		} else if (tag == R.string.tag_fragment_share) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// The shared text ends with the app's store page link, built from the package name.
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=" + getPackageName());
			startActivity(Intent.createChooser(share, getString(R.string.nav_share)));
		} else if (tag == R.string.tag_fragment_feedback) {
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
			mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			startActivity(Intent.createChooser(mail, getString(R.string.nav_feedback)));
		}
	}

	/**
	 * One text and one button: rate, share or feedback.
	 */
	public static class PageFragment extends Fragment {

		static PageFragment newInstance(int tag) {
			PageFragment fragment = new PageFragment();
			Bundle args = new Bundle();
			args.putInt("tag", tag);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The id comes from the arguments rather than a field, so it is still there when the
			// system recreates the fragment.
			final int tag = getArguments().getInt("tag");
			View view = inflater.inflate(R.layout.fragment_info_page, container, false);
			TextView text = view.findViewById(R.id.info_page_text);
			TextView button = view.findViewById(R.id.info_page_button);
			if (tag == R.string.tag_fragment_rate) {
				text.setText(R.string.rate_text);
				button.setText(R.string.nav_rate);
			} else if (tag == R.string.tag_fragment_share) {
				text.setText(R.string.share_text);
				button.setText(R.string.nav_share);
			} else {
				text.setText(R.string.feedback_text);
				button.setText(R.string.nav_feedback);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityInfo) getActivity()).onPageAction(tag);
				}
			});
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			// The screen name is "Fragment " followed by the string the id names.
			Analytics.trackScreen("Fragment " + getString(getArguments().getInt("tag")));
		}
	}
}
