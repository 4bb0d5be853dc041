package com.almevia.core.affectors;

import com.almevia.Particle;

import java.util.Random;

/**
 * Sets a particle's starting values each time it is spawned.
 */
public interface ParticleAffector {
	void initParticle(Particle particle, Random random);
}
