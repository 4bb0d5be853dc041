// Stand-in for the support library's Fragment (obfuscated `h`): a framework Fragment with view, resume and string calls.
package android.support.v4.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container);
	}

	/** Makes the fragment's view. */
	public View a(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public void onResume() {
		r();
	}

	/** The resume step; subclasses call super.r(). */
	public void r() {
		super.onResume();
	}

	public final String a(int resId) {
		return getString(resId);
	}
}
