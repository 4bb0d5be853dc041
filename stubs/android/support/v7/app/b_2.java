// Stand-in for the support library's drawer toggle (obfuscated `b_2`): the toolbar's navigation button opens and closes the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class b_2 implements DrawerLayout.Listener {
	/** Sets the toolbar's navigation icon. */
	public final Delegate a;
	public final DrawerLayout b;
	public final android.support.v7.c.a.b_2 c_3;
	/** The drawer indicator is enabled. */
	public boolean d = true;
	/** Content description while the drawer is closed. */
	public int e;
	/** Content description while the drawer is open. */
	public int f;
	/** The hidden-icon warning was given. */
	public boolean h;

	public b_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
		a = new Delegate(toolbar);
		b = drawerLayout;
		c_3 = new android.support.v7.c.a.b_2(toolbar.getContext());
		// the framework's own "Expand" and "Collapse" texts
		e = activity.getResources().getIdentifier("expand_button_content_description_collapsed", "string", "android");
		f = activity.getResources().getIdentifier("expand_button_content_description_expanded", "string", "android");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (b.b()) {
					b.a();
				} else {
					b.openDrawer();
				}
			}
		});
	}

	/** Sets the indicator's position: 0 the three bars, 1 the arrow. */
	public void b(float position) {
		c_3.setProgress(position);
	}

	@Override
	public void onDrawerOpened(View drawer) {
		b(1);
		if (d) {
			a.a(c_3, f);
		}
	}

	@Override
	public void onDrawerClosed(View drawer) {
		b(0);
		if (d) {
			a.a(c_3, e);
		}
	}

	public static final class Delegate {
		private final Toolbar toolbar;

		Delegate(Toolbar toolbar) {
			this.toolbar = toolbar;
		}

		/** Whether the navigation icon is shown. */
		public boolean c() {
			return toolbar.getNavigationIcon() != null;
		}

		/** Sets the navigation icon and its content description. */
		public void a(Drawable icon, int contentDescription) {
			toolbar.setNavigationIcon(icon);
			toolbar.setNavigationContentDescription(contentDescription);
		}
	}
}
