package com.almevia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

/**
 * One image moving in a straight line at (speedX, speedY) px per ms from where it was spawned,
 * until its time to live runs out.
 */
public class Particle {
	protected Bitmap image;
	public float scale = 1f;
	public int alpha = 0xFF;
	// Set by the affectors before each spawn, in px per ms.
	public float speedX;
	public float speedY;
	public float currentX;
	public float currentY;
	protected long startingMillis;
	private float initialX;
	private float initialY;
	private long timeToLive;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public Particle(Bitmap image) {
		this.image = image;
	}

	/**
	 * The image is centred on (x, y).
	 */
	public void configure(long timeToLive, float x, float y) {
		this.timeToLive = timeToLive;
		initialX = x - image.getWidth() / 2f;
		initialY = y - image.getHeight() / 2f;
		currentX = initialX;
		currentY = initialY;
	}

	/**
	 * No modifier types exist in this package, so the list the system passes changes nothing.
	 */
	public void activate(long startMillis, List<Object> modifiers) {
		startingMillis = startMillis;
	}

	/**
	 * Moves the particle to where it is at the given system time; false once it has outlived its
	 * time to live.
	 */
	public boolean update(long millis) {
		long realMillis = millis - startingMillis;
		if (realMillis > timeToLive) {
			return false;
		}
		currentX = initialX + speedX * realMillis;
		currentY = initialY + speedY * realMillis;
		return true;
	}

	public void draw(Canvas canvas) {
		matrix.reset();
		matrix.postScale(scale, scale, image.getWidth() / 2f, image.getHeight() / 2f);
		matrix.postTranslate(currentX, currentY);
		paint.setAlpha(alpha);
		canvas.drawBitmap(image, matrix, paint);
	}
}
