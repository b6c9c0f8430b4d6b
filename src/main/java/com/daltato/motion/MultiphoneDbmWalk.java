package com.daltato.motion;

import com.google.common.base.MoreObjects;
import com.daltato.localizer.ParticleUpdater;
import com.daltato.particle.Particle;
import com.daltato.settings.Parameters;

import java.util.Random;

/**
 * Diffuses both position and gain on every update; the walking state is ignored.
 */
public class MultiphoneDbmWalk extends ParticleUpdater {

  /**
   * The standard deviation of the position diffusion per iteration.
   */
  private final double sigma;
  
  private final double maxDbmStep;

  private final double dbmSearchWidth;
  
  public MultiphoneDbmWalk(Random random, Parameters params) {
    super(random);
    
    double variancePerSecond = params.getDouble("time2d_motion_variance_per_second");
    double timeStep = 0.05;
    // A rate of 0.5 per second gives sigma sqrt(0.025), about 0.158 per axis.
    this.sigma = Math.sqrt(variancePerSecond * timeStep);

    // Per-iteration bound on the gain change; 4 per second gives 0.2.
    this.maxDbmStep = params.getDouble("multiphone_dbm_max_step_size_per_second") * timeStep;
    this.dbmSearchWidth = params.getDouble("multiphone_dbm_search_width");
  }

  @Override
  public void updateParticle(Particle p, UpdateInput motion) {
    double x = p.positionX;
    double y = p.positionY;
    double gain = p.gain;

    // draw a random Gaussian offset from the current location
    double xnew = x + random.nextGaussian() * sigma;
    double ynew = y + random.nextGaussian() * sigma;
    p.moveTo(xnew, ynew, motion.timestampNanos);
    
    // draw a random 1D step using the uniform distribution
    double u = - maxDbmStep + 2.0 * random.nextDouble() * maxDbmStep;
    
    // change the dbm reading for this particle
    double newGain = gain + u;
    // check bounds
    newGain = Math.max(Math.min(newGain, dbmSearchWidth), -dbmSearchWidth);
    
    p.gain = newGain;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this.getClass())
        .add("sigma per iteration", sigma)
        .toString();
  }
}
