package com.daltato.particle;

import java.util.Arrays;

/**
* This is an especially simple ParticleFilter that routes all resampling through
* suggestTransition.
*/
public final class SlamParticleFilter extends ParticleFilter {

  /**
   * For SLAM, just always return 1.
   */
  @Override
  public double transitionFactor(long previousWifiMeasurement, long wifiMeasurement) {
    // Always 1, so the check in suggestTransition holds for any caller that passes this factor
    // through.
    return 1;
  }

  /**
   * Returns suggested generation parameters.
   */
  @Override
  public ParticleGenerator.GenerationResample suggestTransition(
      double percent,
      ParticleGenerator generator,
      Generation suggestedParticles) {

    if (percent != 1.0)
      throw new AssertionError("This shouldn't be possible, because we override suggestTransition");

    // Full resample: forget the priorWeight.
    this.priorWeight.addLogLikelihood(Double.NEGATIVE_INFINITY);

    // With no particles the generator gets a fresh unit weight instead of the prior just set to
    // zero.
    WeightedParticle outboundLikelihood = this.particles.length == 0 ? new WeightedParticle(1.0) : this.priorWeight;

    return generator.new SlamResample(suggestedParticles, outboundLikelihood);
  }

  /**
   * Accumulates the total weight discarded by resampling.
   */
  @Override
  public void accumulateLostWeight(Iterable<WeightedParticle> lostParticles) {

    // Check consistency with previous resample. SLAM keeps no off-map weight.
    WeightedParticle.checkConsistentScale(Arrays.asList(particles));
    // Passes only when the prior log likelihood is negative infinity, as suggestTransition leaves
    // it.
    if (0 < this.priorWeight.getLogLikelihood() || !Double.isInfinite(this.priorWeight.getLogLikelihood()) )
      throw new AssertionError("There should not be any offmap weight during SLAM.");

    // Add discarded particle weight to the overall lost weight total.
    if (lostParticles.iterator().hasNext()) {
      WeightedParticle aggregate = WeightedParticle.sumParticles(lostParticles);
      // Lost weight is kept on a linear scale, so the summed log likelihood is exponentiated
      // first.
      this.lostMass += Math.exp(aggregate.getLogLikelihood());
    }
  }

  private double lostMass = 0;
}
