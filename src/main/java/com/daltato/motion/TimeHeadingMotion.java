/*
 * Moves each particle one 0.05-second step while keeping a persistent heading that changes at
 * random. Each update may first redraw the heading uniformly. When walking, the particle then
 * moves along its stored heading by a sampled walking distance times walkMultiplier. Otherwise it
 * takes an isotropic Gaussian step that ignores the heading.
 */
package com.daltato.motion;

import com.google.common.base.MoreObjects;
import com.daltato.geo.magnetic.WalkingState;
import com.daltato.localizer.ParticleUpdater;
import com.daltato.localizer.RandomWalkModel;
import com.daltato.particle.Particle;
import com.daltato.settings.Parameters;

import java.util.Random;

public class TimeHeadingMotion extends ParticleUpdater {

  /**
   * The time step, in seconds.
   */
  private final double timeStep = 0.05;
  
  /**
   * The probability that the particle heading remains unchanged in each iteration.
   */
  private final double headingKeep;
  
  /**
   * In the non-walking case, sigma.
   */
  private final double nonWalkingSigma;
  
  private final double walkMultiplier;
  
  public TimeHeadingMotion(Random random, Parameters p) {
    super(random);
    double lambda = p.getDouble("timeheading_average_change_direction_rate");
    walkMultiplier = p.getDouble("timeheading_walk_mult");
    // The chance that no change event occurs within timeStep when changes come at rate lambda; for
    // example, lambda 2 per second gives exp(-0.1) ≈ 0.905.
    headingKeep = Math.exp(-lambda * timeStep);
    
    double nonWalkVariancePerSecond = p.getDouble("pedomcompass_motion_notwalking_variance_per_second");
    nonWalkingSigma = Math.sqrt(timeStep * nonWalkVariancePerSecond);
  }
  
  @Override
  public void updateParticle(Particle p, UpdateInput motion) {
    double x = p.positionX;
    double y = p.positionY;
    
    // Maybe change direction.
    if (!(random.nextDouble() < headingKeep)) {
      // Reached with probability 1 − headingKeep; the new heading is uniform in [0, 2π) and
      // persists until the next redraw.
      p.heading = random.nextDouble() * Math.PI * 2.0;
    }
    
    double x2;
    double y2;
    if (motion.pedometryLikelihood.equals(WalkingState.WALKING)) {
      double stepSize = RandomWalkModel.sampleWalk(timeStep, random) * walkMultiplier;
      
      x2 = x + Math.cos(p.heading) * stepSize;
      y2 = y + Math.sin(p.heading) * stepSize;
    } else {
      x2 = x + random.nextGaussian() * nonWalkingSigma;
      y2 = y + random.nextGaussian() * nonWalkingSigma;
    }
    
    p.moveTo(x2, y2, motion.timestampNanos);
  }
  
  @Override
  public String toString() {
    // The printed value is headingKeep, the probability of keeping the heading.
    return MoreObjects.toStringHelper(this.getClass())
        .add("prb{change heading} per iteration", headingKeep)
        .add("sigmaNonWalking", nonWalkingSigma)
        .toString();
  }
}
