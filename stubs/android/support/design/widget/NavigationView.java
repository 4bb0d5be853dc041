// Stand-in for the design library's NavigationView: lists its menu's items and reports a tapped one.
// The menu comes from XML as android:entries="@menu/...".
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends LinearLayout {
	private a_2 listener;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// taps on the open drawer stay off the content below it
		setClickable(true);
		// The menu comes from android:entries, whereas the library's NavigationView reads it from
		// app:menu.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
		int menuRes = a.getResourceId(0, 0);
		a.recycle();
		if (menuRes != 0) {
			Menu menu = new PopupMenu(context, this).getMenu();
			new MenuInflater(context).inflate(menuRes, menu);
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).isVisible()) {
					addView(itemView(menu.getItem(i)));
				}
			}
		}
	}

	private TextView itemView(final MenuItem item) {
		TextView view = new TextView(getContext());
		int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setCompoundDrawablePadding(padding);
		view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
		view.setText(item.getTitle());
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener's result is ignored; the library marks the item checked when it
				// returns true.
				if (listener != null) {
					listener.a(item);
				}
			}
		});
		return view;
	}

	public void setNavigationItemSelectedListener(a_2 listener) {
		this.listener = listener;
	}

	public interface a_2 {
		/** An item was tapped. */
		boolean a(MenuItem item);
	}
}
