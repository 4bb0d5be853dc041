// Stand-in for the support library's DrawerLayout: the child laid out at start/left is the drawer, hidden while closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
	private final List<Listener> listeners = new ArrayList<>();

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawer(child)) {
			child.setVisibility(GONE);
		}
	}

	/** Closes the drawer. */
	public void a() {
		View drawer = findDrawer();
		if (drawer != null && drawer.getVisibility() == VISIBLE) {
			// The drawer is hidden at once, with no slide and no slide or state callbacks, unlike
			// the library's DrawerLayout.
			drawer.setVisibility(GONE);
			for (Listener listener : new ArrayList<>(listeners)) {
				listener.onDrawerClosed(drawer);
			}
		}
	}

	/** Whether the drawer is open. */
	public boolean b() {
		View drawer = findDrawer();
		return drawer != null && drawer.getVisibility() == VISIBLE;
	}

	/** Adds a listener told when the drawer opens or closes. */
	public void a(Listener listener) {
		listeners.add(listener);
	}

	public void openDrawer() {
		View drawer = findDrawer();
		if (drawer != null && drawer.getVisibility() != VISIBLE) {
			drawer.setVisibility(VISIBLE);
			drawer.bringToFront();
			for (Listener listener : new ArrayList<>(listeners)) {
				listener.onDrawerOpened(drawer);
			}
		}
	}

	private View findDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			if (isDrawer(getChildAt(i))) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private static boolean isDrawer(View child) {
		// Only left or start gravity marks a drawer here; the library also accepts right or end
		// drawers.
		int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
		return gravity != LayoutParams.UNSPECIFIED_GRAVITY
				&& (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
	}

	public interface Listener {
		void onDrawerOpened(View drawer);

		void onDrawerClosed(View drawer);
	}
}
