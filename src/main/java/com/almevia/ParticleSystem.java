/*
 * Emits particles from an anchor view into an overlay view added to a parent layout, driven by a
 * dedicated worker thread. The constructor fills a fixed pool with one particle per allowed slot.
 * emitFrom fixes the spawn point, adds the view and posts the updater, which calls update every 33
 * ms of simulated time. update moves particles from the pool into the shared activeParticles list
 * at the emission rate, returns them when they expire, then asks the view to redraw. Two timers
 * stop emission at a quarter of the duration, then shut down the thread and remove the view at the
 * full duration.
 */
package com.almevia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.almevia.core.affectors.ParticleAffector;
import com.almevia.core.affectors.VectorAffector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class ParticleSystem {
    /**
     * Tick length in milliseconds, used both as the repost delay and as the elapsed step, giving
     * about 30 updates per second.
     */
    private static long frameInterval = 33L;
    /**
     * Simulated time in milliseconds, advanced by frameInterval after each tick rather than read
     * from a clock, so a late tick slows the animation instead of skipping ahead.
     */
    public long elapsed;
    /**
     * Shared with ParticleView as its draw list, so every change to it holds its lock.
     */
    final ArrayList<Particle> activeParticles = new ArrayList<Particle>();
    private final ParticleUpdateTask updateTask = new ParticleUpdateTask(this);
    /**
     * Pool size fixed at construction; at most this many particles are live at once.
     */
    private int count;
    /**
     * Particles per millisecond; 30 per second gives 0.03.
     */
    private float emissionRate;
    /**
     * Particles launched since the last emitFrom, compared with emissionRate * elapsed to pace
     * emission.
     */
    private int emitted;
    /**
     * Passed to each particle through configure and used as the delay for the shutdown timer; the
     * emission stop fires at a quarter of it.
     */
    private long duration;
    /**
     * -1 emits without limit, -2 stops emission, and a positive value emits only while elapsed is
     * below it.
     */
    public long lifetime;
    private List<Object> modifiers;
    private List<ParticleAffector> affectors;
    ViewGroup parent;
    Handler workerHandler;
    /**
     * Runs on the worker thread and reposts itself each tick; only removeCallbacks, run on the
     * same thread by the end timer, stops it.
     */
    private Runnable updater = new Runnable() {
        @Override
        public final void run() {
            update(elapsed);
            elapsed = elapsed + frameInterval;
            workerHandler.postDelayed(updater, frameInterval);
        }
    };
    private Random random;
    ParticleView view;
    /**
     * Idle particles; update takes them from the front and returns expired ones to the end.
     */
    ArrayList<Particle> pool;
    HandlerThread workerThread;
    /**
     * Pixels per density-independent unit, from horizontal dpi over 160; 320 dpi gives 2.
     */
    private float pixelScale;
    private Timer timer;
    private int spawnMinX;
    private int spawnMaxX;
    private int spawnMinY;
    private int spawnMaxY;
    /**
     * The parent's position in the window, subtracted from the anchor's window position so spawn
     * points are relative to the parent.
     */
    private int[] location;

    public ParticleSystem(Activity activity, int maxParticles, Drawable image, long timeToLive) {
        // Uses the activity's content root as the parent, so the particle view overlays the
        // activity's content area.
        this((ViewGroup) activity.findViewById(android.R.id.content), maxParticles, image, timeToLive);
    }

    private ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        this.random = new Random();
        this.elapsed = 0L;
        this.location = new int[2];
        Bitmap particleImage;

        this.parent = parentView;
        if (this.parent != null) {
            // Read once here, so every later emitFrom measures against this position.
            this.parent.getLocationInWindow(this.location);
        }

        this.modifiers = new ArrayList<Object>();
        this.affectors = new ArrayList<ParticleAffector>();
        this.count = maxParticles;
        this.pool = new ArrayList<Particle>();
        this.duration = timeToLive;
        this.pixelScale = parentView.getContext().getResources().getDisplayMetrics().xdpi / 160.0F;

        // The thread must be started before its looper backs workerHandler; it runs until the
        // shutdown posted by emitFrom quits it.
        this.workerThread = new HandlerThread("ParticleSystem");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());

        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;

            // Every animated particle is built from the same AnimationDrawable.
            for (int i = 0; i < this.count; ++i) {
                this.pool.add(new AnimatedParticle(animation));
            }
        } else {
            if (drawable instanceof BitmapDrawable) {
                particleImage = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Any other drawable is drawn once into an ARGB_8888 bitmap at its intrinsic size,
                // so all particles share one image.
                particleImage = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas particleCanvas = new Canvas(particleImage);
                drawable.setBounds(0, 0, particleCanvas.getWidth(), particleCanvas.getHeight());
                drawable.draw(particleCanvas);
            }

            for (int i = 0; i < this.count; ++i) {
                this.pool.add(new Particle(particleImage));
            }
        }

    }

    /**
     * Generates a random integer between the given min and max values
     */
    private int randomBetween(int min, int max) {
        // Random.nextInt(0) throws IllegalArgumentException, so equal bounds return directly.
        if (min == max) {
            return min;
        } else if (min < max) {
            // The result lies in [min, max): min 2 and max 5 give 2, 3 or 4, never 5.
            return this.random.nextInt(max - min) + min;
        }
        // Reversed bounds are swapped, giving a value in [max, min).
        return this.random.nextInt(min - max) + max;
    }

    /**
     * Updates particle system based on current elapsed runtime
     *
     * @param elapsed Number of milliseconds this particle system occurred over
     */
    private void update(long elapsed) {
        // Emission catches up to the target count: at 0.03 per ms and elapsed 1000, particles
        // launch until emitted reaches 30, the pool runs dry, or lifetime ends emission.
        while ((lifetime > 0 && elapsed < lifetime || lifetime == -1) && !pool.isEmpty() && emitted < (emissionRate * elapsed)) {
            Particle p = pool.remove(0);
            // Scale and alpha are reset before the affectors run, so they start from full size and
            // opacity rather than a recycled particle's last values.
            p.scale = 1f;
            p.alpha = 0xFF;

            for (int j = 0; j < affectors.size(); j++) {
                affectors.get(j).initParticle(p, random);
            }

            // With equal bounds, as after a centered emitFrom, every particle starts at the same
            // point.
            int spawnX = randomBetween(spawnMinX, spawnMaxX), spawnY = randomBetween(spawnMinY, spawnMaxY);
            p.configure(duration, spawnX, spawnY);
            p.activate(elapsed, modifiers);
            synchronized (activeParticles) {
                activeParticles.add(p);
            }
            emitted++;
        }

        // The view shares this list, so adding and expiry hold its lock.
        synchronized (activeParticles) {
            for (int i = 0; i < activeParticles.size(); i++) {
                // Particles whose update returns false leave the list and rejoin the pool; i--
                // offsets the removal so the next element is not skipped.
                if (!activeParticles.get(i).update(elapsed)) {
                    Particle p = activeParticles.remove(i--);
                    pool.add(p);
                }
            }
        }

        if (view != null) {
            // postInvalidate is used because this runs on the worker thread, not the UI thread.
            view.postInvalidate();
        }
    }

    /**
     * Removes the particle view and returns all active particles to the pool.
     */
    private void cleanupAnimation() {
        // Runs on the main thread after the worker thread has quit, so no tick touches the lists
        // while particles are handed back.
        parent.removeView(view);
        view = null;
        parent.postInvalidate();
        pool.addAll(activeParticles);
    }

    public final ParticleSystem addAffector(float newX, float newY) {
        // Scales the given values by pixelScale before they reach the VectorAffector; at 2.0,
        // (0.1, 0.2) becomes (0.2, 0.4). Returns this for chaining.
        affectors.add(new VectorAffector(newX * pixelScale, newY * pixelScale));
        return this;
    }

    /**
     * Starts emitting particles from the given view.
     *
     * @param anchor             The view to emit particles from. This view and it's width/height will be accounted for during spawning.
     * @param particlesPerSecond number of particles emitted per second
     */
    public final void emitFrom(View anchor, int particlesPerSecond) {
        int anchorLoc[] = new int[2];
        anchor.getLocationInWindow(anchorLoc);

        // horizontal bind
        if (hasFlag(Gravity.LEFT)) {
            Log.d("A-App", "LeonidsLib:ParticleSystem: LEFT");
            spawnMaxX = spawnMinX = anchorLoc[0] - location[0];
        } else if (hasFlag(Gravity.RIGHT)) {
            spawnMaxX = spawnMinX = (anchorLoc[0] + anchor.getWidth()) - location[0];
        } else if (hasFlag(Gravity.CENTER_HORIZONTAL)) {
            // Because hasFlag matches only centered flags, this branch is taken: an anchor at
            // window x 300 with width 100 and the parent at x 20 gives spawnMinX = spawnMaxX =
            // 330.
            spawnMaxX = spawnMinX = (anchorLoc[0] + (anchor.getWidth() / 2)) - location[0];
        } else {
            spawnMinX = anchorLoc[0] - location[0];
            spawnMaxX = (anchorLoc[0] + anchor.getWidth()) - location[0];
        }

        // vertical bind
        if (hasFlag(Gravity.TOP)) {
            spawnMaxY = spawnMinY = anchorLoc[1] - location[1];
        } else if (hasFlag(Gravity.BOTTOM)) {
            spawnMaxY = spawnMinY = (anchorLoc[1] + anchor.getHeight()) - location[1];
        } else if (hasFlag(Gravity.CENTER_VERTICAL)) {
            // Likewise vertically: an anchor at y 500 with height 60 and the parent at y 100 gives
            // 430.
            spawnMaxY = spawnMinY = (anchorLoc[1] + (anchor.getHeight() / 2)) - location[1];
        } else {
            spawnMinY = anchorLoc[1] - location[1];
            spawnMaxY = (anchorLoc[1] + anchor.getHeight()) - location[1];
        }

        emitted = 0;
        // Converts per second to per millisecond, the unit of elapsed.
        emissionRate = particlesPerSecond / 1000f;
        view = new ParticleView(this.parent.getContext());
        this.parent.addView(view);

        // -1 lets update emit without a time limit until the quarter-duration timer sets -2.
        lifetime = -1;
        // The view draws straight from the shared list, which is why update locks it.
        view.particles = activeParticles;

        /** FAST FORWARD **/ {
            if (particlesPerSecond != 0) {
                // count is elapsed seconds divided by the rate: elapsed 4000 at 2 per second gives
                // count 2, step 2000, and updates at 2001 and 4001. When elapsed is below 1000
                // times the rate, count is 0 and nothing runs. These calls do not change the
                // elapsed field.
                long count = elapsed / 1000L / particlesPerSecond;

                if (count != 0) {
                    long step = elapsed / count;
                    for (long i = 1; i <= count; i++) {
                        update((i * step) + 1);
                    }
                }
            }
        }

        // Starts the tick loop on the worker thread; mainHandler is bound to the main looper so
        // the final cleanup runs on the UI thread, where views may be removed.
        workerHandler.post(updater);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        timer = new Timer();
        // Setting lifetime to -2 ends emission in update, while live particles keep updating until
        // they expire.
        this.timer.schedule(new TimerTask() {
            public final void run() {
                // stop emitting new particles
                lifetime = -2L;
            }
        }, this.duration / 4L);
        // At duration, stop the timer, then the update loop and worker thread on the worker thread
        // itself, after any update in progress, then clean up on the main thread.
        this.timer.schedule(new TimerTask() {
            public final void run() {
                timer.cancel();
                workerHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        workerHandler.removeCallbacks(updater);
                        workerThread.quit();
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                cleanupAnimation();
                            }
                        });
                    }
                });
            }
        }, this.duration);
    }


    /**
     * The weak reference lets the system be collected while this task exists; run repeats the
     * updater's tick without reposting.
     */
    private static final class ParticleUpdateTask extends TimerTask {
        private final WeakReference<ParticleSystem> system;

        public ParticleUpdateTask(ParticleSystem particleSystem) {
            this.system = new WeakReference<ParticleSystem>(particleSystem);
        }

        @Override
        public final void run() {
            if (system.get() != null) {
                ParticleSystem particleSystem = this.system.get();
                particleSystem.update(particleSystem.elapsed);
                particleSystem.elapsed = particleSystem.elapsed + frameInterval;
            }

        }
    }

    /**
     * The alignment is fixed to centered, so only centered flags match.
     */
    private static boolean hasFlag(int flag) {
        return (Gravity.CENTER & flag) == flag;
    }


}
