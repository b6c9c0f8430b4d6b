package com.daltato.particle;

import com.google.common.collect.Iterables;
import com.daltato.particle.ParticleGenerator.GenerationResample;
import com.daltato.settings.Parameters;
import com.daltato.util.Clock;

import java.util.Collections;

/**
 * Time2D transition model: the prior weight flows onto the map at a rate that
 * decays exponentially with the elapsed time.
 */
public final class TimeDecayTransition extends ParticleFilter {
	private final double locationRate;

	public TimeDecayTransition(Parameters parameters) {
		locationRate = 1 / parameters.getDouble("time_between_locations");
	}

	@Override
	public void accumulateLostWeight(Iterable<WeightedParticle> lostWeight) {
		// Lost particles and the prior must share one log scale, or sumParticles throws.
		WeightedParticle sum = WeightedParticle.sumParticles(Iterables.concat(lostWeight, Collections.singleton(priorWeight)));
		this.priorWeight = sum;
	}

	@Override
	public double transitionFactor(long prevTimestampNanos, long nextTimestampNanos) {
		// Elapsed time in units of Clock.maxDelayNanos. The on-map share is 1 - exp(-dt * rate);
		// dt = 1/rate gives about 0.632, and dt = 0 gives 0.
		double dt0kNanos = nextTimestampNanos - prevTimestampNanos;
		double dt0k = dt0kNanos / Clock.maxDelayNanos;
		double offMapFraction = Math.exp(-dt0k * locationRate);
		double onMapFraction = 1 - offMapFraction;
		return onMapFraction;
	}

	@Override
	public GenerationResample suggestTransition(double transitionPercent,
			ParticleGenerator generator, Generation generation) {
		double stayPercent = 1 - transitionPercent;
		// Created before priorWeight is reduced, so it copies the full prior. Afterwards the two
		// parts sum back to the original weight.
		GenerationResample toOnMap = generator.new GenerationResample(
				generation, priorWeight);
		toOnMap.addLogLikelihood(Math.log(transitionPercent));
		priorWeight.addLogLikelihood(Math.log(stayPercent));
		return toOnMap;
	}
}
