/*
 * Robolectric tests of ParticleSystem. emit() builds an activity with a small anchor view and
 * starts emission from it, and the tests then drive the system's worker looper by hand. They check
 * three things: particles move and are drawn where they are, the worker adds no particle while
 * another thread holds the activeParticles lock, and ending the system waits for the update in
 * progress before it stops the worker and detaches the particle view.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {

	private ViewGroup content;

	/** Emits 10 per second; the duration runs in real time. */
	private ParticleSystem emit(long duration) {
		// setup() takes the activity through create, start and resume, so its content view exists
		// before the anchor is added.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		View anchor = new View(activity);
		content.addView(anchor, new FrameLayout.LayoutParams(10, 10));
		Bitmap dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ParticleSystem system = new ParticleSystem(activity, 4, new BitmapDrawable(activity.getResources(), dot), duration);
		system.addAffector(0.1f, 0.2f).emitFrom(anchor, 10);
		return system;
	}

	/** Runs the worker for 330 ms of its clock on another thread, so this one can hold the view's lock. */
	private static Thread runWorker(final ParticleSystem system) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// idleFor advances this looper's clock by 330 ms and runs the messages due, here
				// on the new thread rather than the test's.
				shadowOf(system.workerThread.getLooper()).idleFor(Duration.ofMillis(330));
			}
		});
		thread.start();
		return thread;
	}

	@Test
	public void emittedParticlesMoveAndAreDrawn() {
		// Emission stops at a quarter of the duration in real time: long enough for the test.
		ParticleSystem system = emit(40000);
		// Takes the particle view to be the last child added to the content view.
		ParticleView view = (ParticleView) content.getChildAt(content.getChildCount() - 1);

		shadowOf(system.workerThread.getLooper()).idleFor(Duration.ofMillis(330));
		assertTrue(view.particles.size() > 0);
		Particle particle = view.particles.get(0);
		float x = particle.currentX, y = particle.currentY;
		shadowOf(system.workerThread.getLooper()).idleFor(Duration.ofMillis(330));
		// A further 330 ms must move the first particle more than 10 px from its earlier position.
		assertTrue(Math.hypot(particle.currentX - x, particle.currentY - y) > 10);

		final List<float[]> drawn = new ArrayList<>();
		// A Canvas that records the matrix of each drawBitmap call instead of drawing, so drawn
		// positions can be compared with particle positions.
		view.onDraw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				float[] values = new float[9];
				matrix.getValues(values);
				drawn.add(values);
			}
		});
		assertEquals(view.particles.size(), drawn.size());
		// The first matrix's translation must equal the first particle's position, within 0.01 px.
		assertEquals(particle.currentX, drawn.get(0)[Matrix.MTRANS_X], 0.01);
		assertEquals(particle.currentY, drawn.get(0)[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void noParticleIsAddedWhileTheViewDraws() throws InterruptedException {
		ParticleSystem system = emit(40000);
		Thread worker;
		// While this thread holds the lock the worker's update needs, the worker can add nothing.
		// join(300) waits up to 300 ms before the count is checked.
		synchronized (system.activeParticles) {
			worker = runWorker(system);
			worker.join(300);
			assertEquals(0, system.activeParticles.size());
		}
		// Once the lock is released, the worker finishes its 330 ms run and adds particles.
		worker.join();
		assertTrue(system.activeParticles.size() > 0);
	}

	@Test
	public void endWaitsForTheUpdateInProgressThenStopsTheWorker() throws InterruptedException {
		ParticleSystem system = emit(1000);
		ParticleView view = (ParticleView) content.getChildAt(content.getChildCount() - 1);
		Thread worker;
		synchronized (system.activeParticles) {
			worker = runWorker(system); // its update waits for the lock
			// With a duration of 1000 ms, the end timer fires during this real-time sleep while
			// the worker's update is still blocked on the lock.
			Thread.sleep(1500); // past the end timer
			shadowOf(Looper.getMainLooper()).idle();
			// The view is still attached, because ending waits for the blocked update.
			assertEquals(content, view.getParent());
		}
		worker.join();
		// After the update completes, the worker thread must stop within 5 s. The next idle of the
		// main looper then removes the view.
		system.workerThread.join(5000);
		assertFalse(system.workerThread.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.getParent());
	}
}
