/*
 * Base for dynamics models that move a single particle in place. Subclasses share the Random
 * supplied at construction, and UpdateInput carries a fixed timestamp plus walking state and a
 * heading distribution that are assigned after construction.
 */
package com.daltato.localizer;

import com.daltato.motion2.HeadingEstimator.HeadingDistribution;
import com.daltato.geo.magnetic.WalkingState;
import com.daltato.particle.Particle;

import java.util.Random;

/**
 * Dynamics model applied to the particles.
 */
public abstract class ParticleUpdater {
  
  protected final Random random;
  
  protected ParticleUpdater(Random rand) {
    this.random = rand;
  }
  
  public static final class UpdateInput {
    public final long timestampNanos;
    /**
     * Both fields are mutable and remain null until set.
     */
    public WalkingState pedometryLikelihood;
    public HeadingDistribution inertialProcessor;
    
    public UpdateInput(long timestampNanos) {
      this.timestampNanos = timestampNanos;
    }
  }
  
  /**
   * Take a single particle, apply motion in-place.
   */
  public abstract void updateParticle(Particle particle, UpdateInput input);
}
