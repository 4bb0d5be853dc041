// Stand-in for the support library's activity base (obfuscated `e`), an Activity with the toolbar as action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toolbar;

public class e extends Activity {
	private final Delegate delegate = new Delegate();

	public Delegate e() {
		return delegate;
	}

	public FragmentManager d() {
		return getFragmentManager();
	}

	/** Gives the action bar and sets a toolbar as the action bar. */
	public final class Delegate {
		/** The action bar, or null while the window has none. */
		public a_2 a() {
			ActionBar bar = getActionBar();
			return bar == null ? null : new a_2(bar);
		}

		public void a(Toolbar toolbar) {
			setActionBar(toolbar);
		}
	}
}
