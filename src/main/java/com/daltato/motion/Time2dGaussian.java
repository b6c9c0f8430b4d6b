/*
 * Diffuses each particle's position with independent Gaussian offsets on x and y, ignoring the
 * pedometry and heading inputs.
 */
package com.daltato.motion;

import com.google.common.base.MoreObjects;
import com.daltato.localizer.ParticleUpdater;
import com.daltato.particle.Particle;
import com.daltato.settings.Parameters;

import java.util.Random;

public class Time2dGaussian extends ParticleUpdater {

  /**
   * The standard deviation of the diffusion model per iteration.
   */
  private final double sigma;
  
  public Time2dGaussian(Random random, Parameters p) {
    super(random);
    
    double variancePerSecond = p.getDouble("time2d_motion_variance_per_second");
    double timeStep = 0.05;
    // Variance grows linearly with time, so the per-iteration standard deviation is sqrt(variance
    // × 0.05); for example, 0.2 per second gives 0.1.
    this.sigma = Math.sqrt(variancePerSecond * timeStep);
  }

  @Override
  public void updateParticle(Particle p, UpdateInput motion) {
    double x = p.positionX;
    double y = p.positionY;
    
    // draw a random Gaussian offset from the current location
    double xnew = x + random.nextGaussian() * sigma;
    // x and y use separate draws, so the offset has standard deviation sigma on each axis
    // independently.
    double ynew = y + random.nextGaussian() * sigma;
    p.moveTo(xnew, ynew, motion.timestampNanos);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this.getClass())
        .add("sigma per iteration", sigma)
        .toString();
  }
}
