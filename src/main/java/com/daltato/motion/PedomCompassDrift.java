/*
 * Moves each particle one 0.05-second step in a uniformly random direction, then steps its gain
 * with a bounded uniform random walk. The step length depends on the pedometry state. When walking
 * it is a sampled walking distance scaled by walkMore, and otherwise it is a fixed length.
 * BoundedWalk comes from the parameters and holds the per-second gain step, the bound and the time
 * step, which it turns into the gain update.
 */
package com.daltato.motion;

import com.google.common.base.MoreObjects;
import com.daltato.geo.magnetic.WalkingState;
import com.daltato.localizer.ParticleUpdater;
import com.daltato.localizer.RandomWalkModel;
import com.daltato.particle.Particle;
import com.daltato.settings.Parameters;

import java.util.Random;

public class PedomCompassDrift extends ParticleUpdater {

  private final BoundedWalk walkDrift;
  
  private final double walkMore;

  private final double nonWalkingSigma;
  
  public PedomCompassDrift(Random random, Parameters p) {
    super(random);
    // params
    this.walkDrift = p.getMultiphoneDbmParams();
    // Must run before nonWalkingSigma is computed below, which reads walkDrift.timeStep; until
    // this call that field is still 0.
    this.walkDrift.setTimeStep(0.05);
    double nonWalkVariancePerSecond = p.getDouble("pedomcompass_motion_notwalking_variance_per_second");
    this.walkMore = p.getDouble("pedomcompass_motion_walk_more");
    
    // Example: a variance of 0.2 per second gives sqrt(0.2 × 0.05) = 0.1 per iteration.
    this.nonWalkingSigma = Math.sqrt(nonWalkVariancePerSecond * walkDrift.timeStep);
  }

  @Override
  public void updateParticle(Particle p, UpdateInput motion) {
    double x = p.positionX;
    double y = p.positionY;

    double stepSize;
    if (motion.pedometryLikelihood.equals(WalkingState.WALKING)) {
      stepSize = RandomWalkModel.sampleWalk(walkDrift.timeStep, random) * walkMore;
    } else {
      // The particle moves exactly this distance rather than a Gaussian amount; only the direction
      // is random.
      stepSize = nonWalkingSigma;
    }
    
    // assume random heading
    double heading = random.nextDouble() * Math.PI * 2.0;
    
    double xnew = x + Math.cos(heading) * stepSize;
    double ynew = y + Math.sin(heading) * stepSize;
    
    p.moveTo(xnew, ynew, motion.timestampNanos);
    
    // change the dbm reading for this particle
    double gain = p.gain;
    double newGain = walkDrift.step(gain, random);
    p.gain = newGain;
  }
  
  /**
   * Each step is uniform in [-gain × timeStep, gain × timeStep) and the result is clamped to
   * [-bound, bound]. For example, gain 10, timeStep 0.05, bound 5, old value 4.8 and a draw of 0.9
   * give 4.8 + 0.4 = 5.2, which is clamped to 5.
   */
  public static final class BoundedWalk {
    public double gain;
    
    public double bound;
    
    /**
     * The timestep times the gain.
     */
    private double stepSize;
    
    private double timeStep;

    public void setTimeStep(double timeStep) {
      this.timeStep = timeStep;
      // stepSize is fixed here, so a later change to gain has no effect until setTimeStep runs
      // again; before the first call stepSize is 0 and step only clamps.
      this.stepSize = gain * timeStep;
    }
    
    public double step(double oldDbmGain, Random random) {
      // draw a random 1D step using the uniform distribution
      double u = - stepSize + 2.0 * random.nextDouble() * stepSize;
      
      double newGain = oldDbmGain + u;
      newGain = Math.max(Math.min(newGain, bound), -bound);
      return newGain;
    }
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this.getClass())
        .add("non-walking sigma per iteration", nonWalkingSigma)
        .add("walkMore", walkMore)
        .toString();
  }
}
