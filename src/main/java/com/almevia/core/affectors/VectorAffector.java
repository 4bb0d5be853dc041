package com.almevia.core.affectors;

import com.almevia.Particle;

import java.util.Random;

/**
 * Gives each particle a random speed between the minimum and maximum (px per ms) in a random
 * direction.
 */
public class VectorAffector implements ParticleAffector {
	private final float minSpeed;
	private final float maxSpeed;

	public VectorAffector(float minSpeed, float maxSpeed) {
		this.minSpeed = minSpeed;
		this.maxSpeed = maxSpeed;
	}

	@Override
	public void initParticle(Particle particle, Random random) {
		float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
		double angle = random.nextDouble() * 2 * Math.PI;
		particle.speedX = (float) (speed * Math.cos(angle));
		particle.speedY = (float) (speed * Math.sin(angle));
	}
}
