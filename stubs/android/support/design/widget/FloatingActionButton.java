// Stand-in for the design library's FloatingActionButton: an ImageButton that shows and hides itself.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Shows the button; the listener (may be null) is told. */
	public void a(OnVisibilityChangedListener listener, boolean animate) {
		setVisibility(VISIBLE);
		if (listener != null) {
			listener.onShown(this);
		}
	}

	/** Hides the button; the listener (may be null) is told. */
	public void b(OnVisibilityChangedListener listener, boolean animate) {
		setVisibility(GONE);
		if (listener != null) {
			listener.onHidden(this);
		}
	}

	public interface OnVisibilityChangedListener {
		void onShown(FloatingActionButton fab);

		void onHidden(FloatingActionButton fab);
	}
}
