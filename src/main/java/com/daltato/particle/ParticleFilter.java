package com.daltato.particle;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.geo.magnetic.WalkingState;
import com.daltato.localizer.ParticleUpdater;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.localizer.WifiLikelihood;
import com.daltato.motion2.HeadingEstimator;
import com.daltato.rssi.RssiRegion;
import com.daltato.util.stats.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of particles and their weights, that approximates a multimodal probability density.
 */
public abstract class ParticleFilter {

  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  // Current status of particles
  public Particle[] particles = {};
  private boolean hasFeasibleParticles = false;

  // Prior weight, in case all particles are lost.
  protected WeightedParticle priorWeight = new WeightedParticle(1.0);

  /**
   * @return 0 (lost) to 1 (found) indicating how certain we are of the user's location, relative to the prior.
   */
  public final double getFeasibility() {
    double feasibility = 1.0;
    if (this.particles != null && this.particles.length != 0) {
      // The log difference of the prior weight and the summed particle weight goes through a
      // logistic: a difference of 0 gives 0.5, and ln 3 gives 1/(1/3 + 1) = 0.75. With null or no
      // particles the result stays 1.0.
      double logPosterior = this.priorWeight.getLogWeight() - WeightedParticle.sumParticles(Arrays.asList(this.particles)).getLogWeight();
      feasibility = 1.0 / (Math.exp(-logPosterior) + 1.0);
    }
    return feasibility;
  }

  /**
   * Conditions the particles and the prior weight on a wifi measurement.
   */
  public void receiveWifi(
      WifiLikelihood likelihoodFilter,
      IndependentWifiScans wifiMeasurement)
  {
    // At least one particle or the prior must have finite weight before conditioning, or nothing
    // could be renormalized afterwards.
    if (WeightedParticle.maxLogWeight(
        WeightedParticle.concatWithOffMap(this.particles, this.priorWeight))
        == Double.NEGATIVE_INFINITY)
    {
      throw new AssertionError("BEFORE WIFI: "+Joiner.on(" | ").join(particles));
    }

    // One map per distinct floor among the particles, so the histogram below is built once per
    // scan and shared by every particle.
    ArrayList<RssiRegion> rssiMaps = RssiRegion.collectRssiMaps(this.particles);

    MathUtil.MomentAccumulator rssiStats = WifiLikelihood.combinedGlobalDbm(rssiMaps);
    double[] rssiHistogram = WifiLikelihood.gaussianBinProbabilities( rssiStats, wifiMeasurement );

    this.hasFeasibleParticles = false;
    for (Particle p : this.particles) {
      double logProbSameLocation = likelihoodFilter.particleLogLikelihood(p, rssiHistogram, wifiMeasurement);

      // The likelihood is taken before the particle is told of the scan.
      p.onWifiScan(wifiMeasurement);
      p.addLogLikelihood(logProbSameLocation);
      // Stays false when there are no particles or every likelihood is negative infinity, which
      // makes applyMotion a no-op.
      if (logProbSameLocation != Double.NEGATIVE_INFINITY)
        this.hasFeasibleParticles = true;
    }

    // Likelihood of the measurement under the prior, applied to the off-map weight.
    double overallLogLikelihood = likelihoodFilter.priorLogLikelihood(rssiHistogram, wifiMeasurement);
    // The off-map weight is conditioned on the same histogram, so it stays comparable with the
    // particle weights.
    this.priorWeight.addLogLikelihood(overallLogLikelihood);

    logger.debug("After receiveWifi hasFeasibleParticles = {}",
        hasFeasibleParticles);
  }

  /**
   * Updates every particle with the motion model, using the pedometry and
   * the heading predicted for the particle's magnetic reference.
   *
   * @return false if no particle is feasible, in which case nothing is updated
   */
  public boolean applyMotion(
      long imuTimestamp,
      ParticleUpdater motionModel,
      WalkingState pedometryLikelihood,
      HeadingEstimator inertialProcessor) {
    // Set only by receiveWifi and a successful resample.
    if (!this.hasFeasibleParticles)
      return false;
    ParticleUpdater.UpdateInput motionData = new ParticleUpdater.UpdateInput(imuTimestamp);
    HeadingEstimator.HeadingDistribution heading;
    // predictHeading runs once per distinct magnetic reference per call. A null reference is a
    // valid HashMap key and caches the unknown heading.
    Map<MagneticFieldReference, HeadingEstimator.HeadingDistribution> headingCache = Maps.newHashMap();
    for (Particle p : this.particles) {
      MagneticFieldReference curMagRef = p.getFloor().getMagnetometerData();
      heading = headingCache.get(curMagRef);
      if (null == heading) {
        if (null == curMagRef) {
          heading = HeadingEstimator.unknownHeading();
        } else {
          heading = inertialProcessor.predictHeading(curMagRef);
        }
        headingCache.put(curMagRef, heading);
      }
      // One UpdateInput is shared by all particles; only these two fields change between them.
      motionData.pedometryLikelihood = pedometryLikelihood;
      motionData.inertialProcessor = heading;
      motionModel.updateParticle(p, motionData);
    }
    return true;
  }

  /**
   * Wrapper for renormalize over the particles and the prior weight.
   */
  public final boolean hasFeasibleWeight() {
    // Particles and the prior are renormalized together, so their relative weights are kept.
    return WeightedParticle.renormalize(
        WeightedParticle.concatWithOffMap(this.particles, this.priorWeight));
  }

  /**
   * 1. Shuffle the particles.
   * 2. Wrap the particles together with the injected particles.
   * 3. Resample systematically into a new particle array.
   * 4. Switch to the new particles if resampling succeeded.
   *
   * @return the weight lost by resampling, or null if the particles were kept
   */
  public final Iterable<WeightedParticle> resample(
      int regenerateCount,
      Random rand,
      ParticleGenerator.GenerationResample generatedParticles) {

    // Randomly permute the particle array, so that the use of Systematic resampling
    // below is not biased.
    MathUtil.shuffle(this.particles, rand);

    // Wrap the particles and the injected particles as the seed for resampling.
    List<WeightedParticle> priorParticles = WeightedParticle.concatWithOffMap(this.particles, generatedParticles);

    // Allocate space for the next cohort of particles.
    Particle[] nextParticles = new Particle[ regenerateCount ];

    // Build new particles in output, using systematic resampling.
    WeightedParticle.checkConsistentScale(priorParticles);
    // A single random offset drives the systematic pass. A null result means no new set was made.
    Iterable<WeightedParticle> resampleLost = WeightedParticle.systematicResample(priorParticles, regenerateCount, nextParticles, rand.nextDouble());

    // this.particles still holds the old cohort here, so this checks the scale before the switch.
    WeightedParticle.checkConsistentScale(WeightedParticle.concatWithOffMap(this.particles, this.priorWeight));

    // Transition to the new particle set, only if resampling produced a result.
    if (null != resampleLost) {
      // A freshly resampled set counts as feasible until the next scan says otherwise.
      this.particles = nextParticles;
      this.hasFeasibleParticles = true;
      return resampleLost;
    }
    return null;
  }

  /**
   * Provides the percentage passed to {@link #suggestTransition}.
   */
  public abstract double transitionFactor(long previousWifiMeasurement, long wifiMeasurement);

  /**
   * Returns suggested generation parameters.
   */
  public abstract ParticleGenerator.GenerationResample suggestTransition(
      double factor,
      ParticleGenerator generator,
      Generation suggestedParticles);

  /**
   * Allows certain ParticleFilters to keep track of total weight discarded.
   */
  public abstract void accumulateLostWeight(Iterable<WeightedParticle> lostParticles);
}
