// Stand-in for the support library's drawer arrow drawable (obfuscated `b_2`): three bars that turn into an arrow.
package android.support.v7.c.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class b_2 extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private float progress;

	public b_2(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
		paint.setColor(a.getColor(0, 0xffffffff));
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
	}

	/** 0 shows the three bars, 1 the arrow. */
	public void setProgress(float progress) {
		progress = Math.max(0, Math.min(1, progress));
		if (progress != this.progress) {
			this.progress = progress;
			invalidateSelf();
		}
	}

	/**
	 * This stub always draws the arrow pointing left and never turns the bars. The support
	 * library's drawable can spin the bars while they change, and it mirrors the arrow for
	 * right-to-left layouts.
	 */
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float length = 18 * density * bounds.width() / getIntrinsicWidth();
		float gap = 5 * density;
		float left = bounds.exactCenterX() - length / 2;
		float right = left + length;
		float y = bounds.exactCenterY();
		// the outer bars swing from flat to the arrow's head, pinned at the left end
		float headX = right + (left + length * 0.45f - right) * progress;
		float headY = gap + (length * 0.45f - gap) * progress;
		float pinY = gap * (1 - progress);
		canvas.drawLine(left, y, right, y, paint);
		canvas.drawLine(left, y - pinY, headX, y - headY, paint);
		canvas.drawLine(left, y + pinY, headX, y + headY, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return Math.round(24 * density);
	}

	@Override
	public int getIntrinsicHeight() {
		return Math.round(24 * density);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
