/*
 * Builds the info screen from fragment_info, filling info_tv_appname_version with the app name, a
 * space and AppUtils.getVersionName(). In r() it logs an Analytics screen view named after
 * tag_fragment_info before calling super.
 */
package view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import today.app.a.amusicstrobe.R;
import today.app.musicstrobe.Analytics;
import today.app.musicstrobe.AppUtils;

public class InfoFragment extends android.support.v4.app.h {
	protected final static String TAG = InfoFragment.class.getSimpleName() + ": ";

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_info, null);
		StringBuffer sb = new StringBuffer().append(a(R.string.app_name)).append(" ").append(AppUtils.getVersionName());
		((TextView) view.findViewById(R.id.info_tv_appname_version)).setText(sb);
		return view;
	}

	@Override
	public final void r() {
		Analytics.trackScreen("Fragment " + a(R.string.tag_fragment_info));
		super.r();
	}
}
