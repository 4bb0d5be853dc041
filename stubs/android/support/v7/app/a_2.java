// Stand-in for the support library's action bar (obfuscated `a_2`), handing on to the framework ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a_2 {
	private final ActionBar bar;

	a_2(ActionBar bar) {
		this.bar = bar;
	}

	/** Shows the home/up button. */
	public void a() {
		bar.setDisplayHomeAsUpEnabled(true);
	}

	public void c() {
		bar.show();
	}

	public void d() {
		bar.hide();
	}
}
