/*
 * Moves each particle one 0.05-second step in a uniformly random direction. The step length is
 * chosen by pedometry state: a sampled walking distance scaled by walkMore when walking, otherwise
 * the fixed length nonWalkingSigma.
 */
package com.daltato.motion;

import com.google.common.base.MoreObjects;
import com.daltato.geo.magnetic.WalkingState;
import com.daltato.localizer.ParticleUpdater;
import com.daltato.localizer.RandomWalkModel;
import com.daltato.particle.Particle;
import com.daltato.settings.Parameters;

import java.util.Random;

public class PedomCompassRandomHeading  extends ParticleUpdater {

  private final double timeStep;
  
  private final double walkMore;

  private final double nonWalkingSigma;
  
  public PedomCompassRandomHeading(Random random, Parameters params) {
    super(random);
    
    this.timeStep = 0.05;
    double nonWalkVariancePerSecond = params.getDouble("pedomcompass_motion_notwalking_variance_per_second");
    this.walkMore = params.getDouble("pedomcompass_motion_walk_more");
    
    // Example: a variance of 0.2 per second gives sqrt(0.05 × 0.2) = 0.1 per iteration.
    this.nonWalkingSigma = Math.sqrt(timeStep * nonWalkVariancePerSecond);
  }

  @Override
  public void updateParticle(Particle p, UpdateInput motion) {
    double x = p.positionX;
    double y = p.positionY;

    double stepSize;
    if (motion.pedometryLikelihood.equals(WalkingState.WALKING)) {
      stepSize = RandomWalkModel.sampleWalk(timeStep, random) * walkMore;
    } else {
      // The particle moves exactly this distance, and only its direction is random.
      stepSize = nonWalkingSigma;
    }
    
    // assume random heading
    double heading = random.nextDouble() * Math.PI * 2.0;
    
    // The heading is a local draw and is not stored on the particle, so no direction carries over
    // from one update to the next.
    double xnew = x + Math.cos(heading) * stepSize;
    double ynew = y + Math.sin(heading) * stepSize;
    
    p.moveTo(xnew, ynew, motion.timestampNanos);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this.getClass())
        .add("non-walking sigma per iteration", nonWalkingSigma)
        .add("walkMore", walkMore)
        .toString();
  }
}
