/*
 * Moves each particle with the pedometer-and-compass heading model of its superclass, then takes
 * one bounded uniform random-walk step on the particle's gain.
 */
package com.daltato.motion;

import com.daltato.particle.Particle;
import com.daltato.settings.Parameters;

import java.util.Random;

public class PedomCompassDbmWalk extends PedomCompassHeading {

  private final PedomCompassDrift.BoundedWalk dbmWalk;
  
  public PedomCompassDbmWalk(Random random, Parameters p) {
    super(random, p);
    this.dbmWalk = p.getMultiphoneDbmParams();
    // Must run before any step call, because the walk's step size is its gain times this time
    // step.
    this.dbmWalk.setTimeStep(0.05);
  }

  @Override
  public void updateParticle(Particle p, UpdateInput motion) {
    super.updateParticle(p, motion);
    // change the dbm reading for this particle
    double gain = p.gain;
    double newGain = dbmWalk.step(gain, random);
    p.gain = newGain;
  }
}
