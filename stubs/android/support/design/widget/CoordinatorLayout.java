// Stand-in for the design library's CoordinatorLayout: a FrameLayout whose children take margin params `e`.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lays children out as a FrameLayout does, with no behaviors, unlike the library's
 * CoordinatorLayout, which extends ViewGroup.
 */
public class CoordinatorLayout extends FrameLayout {
	public CoordinatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public e generateLayoutParams(AttributeSet attrs) {
		return new e(getContext(), attrs);
	}

	@Override
	protected e generateDefaultLayoutParams() {
		return new e(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof e;
	}

	@Override
	protected e generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof FrameLayout.LayoutParams) {
			return new e((FrameLayout.LayoutParams) p);
		}
		if (p instanceof MarginLayoutParams) {
			return new e((MarginLayoutParams) p);
		}
		return new e(p);
	}

	/** Layout params with margins and gravity. */
	public static class e extends FrameLayout.LayoutParams {
		public e(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public e(int width, int height) {
			super(width, height);
		}

		public e(ViewGroup.LayoutParams source) {
			super(source);
		}

		public e(MarginLayoutParams source) {
			super(source);
		}

		public e(FrameLayout.LayoutParams source) {
			super(source);
		}
	}
}
