package com.almevia;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the particle system's live particles; the system sets the list and invalidates the view
 * after each update.
 */
public class ParticleView extends View {
	ArrayList<Particle> particles;

	public ParticleView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (particles) {
			for (int i = 0; i < particles.size(); i++) {
				particles.get(i).draw(canvas);
			}
		}
	}
}
