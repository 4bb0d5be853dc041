/*
 * Picks which AnimationDrawable frame a particle shows, leaving movement to Particle. The
 * constructor turns each frame into a bitmap once and sums the durations into running end times;
 * update maps the particle's age onto them, swaps the inherited image, then calls super.update,
 * which moves it and ends its life.
 */
package com.almevia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A particle that shows the frames of an AnimationDrawable by its age, looping unless the
 * animation is one-shot.
 */
public class AnimatedParticle extends Particle {
	private final Bitmap[] frames;
	// Age at which each frame ends, in ms.
	private final long[] frameEnds;
	private final boolean oneShot;

	public AnimatedParticle(AnimationDrawable animation) {
		super(toBitmap(animation.getFrame(0)));
		int count = animation.getNumberOfFrames();
		frames = new Bitmap[count];
		frameEnds = new long[count];
		long end = 0;
		for (int i = 0; i < count; i++) {
			frames[i] = i == 0 ? image : toBitmap(animation.getFrame(i));
			end += Math.max(1, animation.getDuration(i));
			frameEnds[i] = end;
		}
		oneShot = animation.isOneShot();
	}

	@Override
	public boolean update(long millis) {
		long total = frameEnds[frameEnds.length - 1];
		long age = millis - startingMillis;
		// Durations 100, 0, 50 give ends 100, 101, 151: looping at age 160 gives t 9, frame 0;
		// one-shot at age 500 clamps t to 150, frame 2.
		long t = oneShot ? Math.min(age, total - 1) : age % total;
		int i = 0;
		while (t >= frameEnds[i]) {
			i++;
		}
		image = frames[i];
		return super.update(millis);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
