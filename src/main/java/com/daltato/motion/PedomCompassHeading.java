/*
 * Moves each particle one 0.05-second step and sets its heading, choosing the model by pedometry
 * state. When walking, the step length is a sampled walking distance scaled by walkMore. The
 * heading then comes from the compass heading distribution, replaced by a uniform heading with
 * probability uniformWeight. Otherwise the heading is uniform and the step is the fixed
 * nonWalkingSigma. PedomCompassDbmWalk runs this update before its gain step.
 */
package com.daltato.motion;

import com.google.common.base.MoreObjects;
import com.daltato.geo.magnetic.WalkingState;
import com.daltato.localizer.ParticleUpdater;
import com.daltato.localizer.RandomWalkModel;
import com.daltato.motion2.HeadingEstimator.HeadingDistribution;
import com.daltato.particle.Particle;
import com.daltato.settings.Parameters;

import java.util.Random;

public class PedomCompassHeading extends ParticleUpdater {

  private final double uniformWeight;
  
  private final double walkMore;

  private final double nonWalkingSigma;

  private final double timeStep;
  
  public PedomCompassHeading(Random random, Parameters params) {
    super(random);
    
    double nonWalkVariancePerSecond = params.getDouble("pedomcompass_motion_notwalking_variance_per_second");
    this.uniformWeight = params.getDouble("pedomcompass_compass_uniform_weight");
    this.walkMore = params.getDouble("pedomcompass_motion_walk_more");
    
    this.timeStep = 0.05;
    // Example: a variance of 0.2 per second gives sqrt(0.05 × 0.2) = 0.1 per iteration.
    this.nonWalkingSigma = Math.sqrt(timeStep * nonWalkVariancePerSecond);
  }
  
  @Override
  public void updateParticle(Particle p, UpdateInput motion) {
    double x = p.positionX;
    double y = p.positionY;

    double stepSize;
    // Walking: step length comes from the walk model, and the heading comes from
    // the compass distribution.
    if (motion.pedometryLikelihood.equals(WalkingState.WALKING)) {
      stepSize = RandomWalkModel.sampleWalk(timeStep, random) * walkMore;

      p.heading = sampleHeading(motion.inertialProcessor);
    } else {
      p.heading = random.nextDouble() * Math.PI * 2.0;
      stepSize = nonWalkingSigma;
    }
    
    double xnew = x + Math.cos(p.heading) * stepSize;
    double ynew = y + Math.sin(p.heading) * stepSize;

    p.moveTo(xnew, ynew, motion.timestampNanos);
  }
  
  private double sampleHeading(HeadingDistribution heading) {
    double u = random.nextDouble();
    // A uniformWeight of 1 or more always takes this branch, and 0 or less never does. The range
    // [-π, π) covers the same directions as the [0, 2π) used for the non-walking case.
    if (u < uniformWeight) {
      return random.nextDouble() * Math.PI * 2.0 - Math.PI;
    }
    return heading.sampleHeading(random);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this.getClass())
        .add("non-walking sigma per iteration", nonWalkingSigma)
        .add("compassUniformWeight", uniformWeight)
        .add("walkMore", walkMore)
        .toString();
  }
}
