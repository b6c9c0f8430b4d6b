/*
 * Holds a particle set together with a motion updater and a particle generator chosen by
 * LocalizerType. reset selects the models. initialize creates an empty particle container, either
 * time-decaying or SLAM, and records the start time. initializeParticles and update inject
 * particles for offered locations and resample. onWifiScan and applyMotion delegate the
 * measurement and the motion to the particle set. initialize must run before update, onWifiScan,
 * applyMotion or getLocalizerInternals, since those dereference particles. On a numerical or
 * inference failure the filter reinitializes itself, except in the SLAM model, where it throws.
 */
package com.daltato.localizer;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.daltato.motion2.HeadingEstimator;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.motion.MultiphoneDbmWalk;
import com.daltato.motion.PedomCompassDbmWalk;
import com.daltato.motion.PedomCompassDrift;
import com.daltato.motion.PedomCompassHeading;
import com.daltato.motion.PedomCompassRandomHeading;
import com.daltato.motion.Time2dGaussian;
import com.daltato.motion.TimeHeadingMotion;
import com.daltato.stats2.MetricRegistry;
import com.daltato.geo.magnetic.WalkingState;
import com.daltato.datarun.model.Point2d;
import com.daltato.datarun.config.LocalizerType;
import com.daltato.particle.Generation;
import com.daltato.particle.ParticleGenerator;
import com.daltato.particle.SlamParticleFilter;
import com.daltato.particle.TimeDecayTransition;
import com.daltato.particle.WeightedParticle;
import com.daltato.settings.Parameters;
import com.daltato.multilocation.ScanWindow;

import java.util.Arrays;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ParticleFilter {

  /**
   * The logger is named after the particle package's ParticleFilter class, not this one.
   */
  private static final Logger LOG = LoggerFactory.getLogger(com.daltato.particle.ParticleFilter.class);

  /**
   * Start of the interval used to compute the transition fraction; update clamps it to the WiFi
   * history span and then advances it.
   */
  private long startTimestampNanos;

  public ParticleFilter(Random rand, Parameters parameters, Point2d initialLocation) {
    super();
    this.random = rand;
    this.parameters = parameters;
    this.likelihood = new WifiLikelihood(parameters);
    this.wifiPrior = new ScanWindow(parameters);
    this.initialLocation = initialLocation;
    // Present only when user-position constraints are enabled; otherwise it is null and left out
    // of the description.
    compassModel = parameters.enableUserposConstraints() ? new GaussianVarianceHolder(parameters)
        : null;
    numParticles = parameters.getNumParticles();
    // The type comes from the parameters until reset is called with another type.
    localizerType = parameters.getModelType();

    MetricRegistry.register(MetricRegistry.MetricKey.PARTICLE_LOCATION_IDS, new MetricRegistry.Metric() {});
  }

  /**
   * @return all particle filter localizer types, i.e. the dynamics models
   */
  public static Set<LocalizerType> localizerTypes() {
    // Every enum value is returned, including any that createUpdater would reject.
    return Sets.newHashSet(LocalizerType.values());
  }

  private final Parameters parameters;
  private final WifiLikelihood likelihood;
  private final ScanWindow wifiPrior;
  private final Point2d initialLocation;
  private final GaussianVarianceHolder compassModel;
  private final Random random;
  private int numParticles;
  private LocalizerType localizerType;

  private com.daltato.particle.ParticleFilter particles;
  private ParticleUpdater localizer;
  private ParticleGenerator estimator;
  private String description;

  public LocalizerType getLocalizerType() {
    return localizerType;
  }

  public double onFloorProbability(FloorDistribution currentEstimate) {
    double result;
    
    // With no container or no particles, the result is 0.
    if ((particles == null) || (particles.particles.length == 0)) {
      result = 0;
    } else {
      // For example, feasibility 0.2 and a most-likely-floor probability of 0.9 give 0.8 * 0.9 =
      // 0.72.
      double onMapProbability = 1 - particles.getFeasibility();
      double onFloorGivenOnMap = currentEstimate.floorProbability(currentEstimate.mostLikelyFloor());
      result = onMapProbability * onFloorGivenOnMap;      
    }
    
    return result;
  }

  public void reset(LocalizerType localizerTypeEnum) {
    LocalizerType type = localizerTypeEnum;
    this.localizerType = type;
    this.localizer = createUpdater(type);
    this.estimator = new ParticleGenerator(
        random, type, parameters, likelihood, wifiPrior, initialLocation);
    // Rebuilt on every reset; toString appends it.
    this.description = type + localizer.toString() + estimator.toString()
        + (compassModel != null ? compassModel.toString() : "");

  }

  private ParticleUpdater createUpdater(LocalizerType localizerTypeEnum) {
    ParticleUpdater updater;
    // TIME2D and SLAM_TIME2D share one model; a type without a case throws an AssertionError.
    switch (localizerTypeEnum) {
    case TIME_PEDOM:
      updater = new PedomCompassRandomHeading(random, parameters);
      break;
    case TIME2D:
    case SLAM_TIME2D:
      updater = new Time2dGaussian(random, parameters);
      break;
    case TIME_PEDOMHEADING:
      updater = new TimeHeadingMotion(random, parameters);
      break;
    // motion models
    case PEDOM_COMPASS:
      updater = new PedomCompassHeading(random, parameters);
      break;
    case MULTIPHONE_PEDOM:
      updater = new PedomCompassDrift(random, parameters);
      break;
    case MULTIPHONE_PEDOM_COMPASS:
      updater = new PedomCompassDbmWalk(random, parameters);
      break;
    case MULTIPHONE:
      updater = new MultiphoneDbmWalk(random, parameters);
      break;
    default:
      throw new AssertionError("ParticleFilterLocalizer LocalizerType" + " NOT IMPLEMENTED! "
          + localizerTypeEnum);
    }
    return updater;
  }

  /**
   * Forces a particle filter to be initialized.
   */
  public final void initialize(long timestampNanos) {
    // The SLAM model may be initialized only once; a second call throws.
    if (parameters.isSlamModel() && (particles != null)) {
      throw new UnsupportedOperationException("Not permitted for now."
          + " It'll be a while before we allow stuff like this, probably."
          + " In the meantime, add more particles if you're hitting catastrophic failure.");
    }

    LOG.info("Creating new particle filter at timestamp {}", timestampNanos);
    // Keeps the type of the last reset; the constructor starts from the parameters' model type.
    reset(localizerType);
    startTimestampNanos = timestampNanos;

    // The container type follows the SLAM setting and is replaced wholesale, discarding any
    // previous particles.
    if (!parameters.isSlamModel()) {
      particles = new TimeDecayTransition(parameters);
    } else {
      particles = new SlamParticleFilter();
    }
  }

  /**
   * Injects the initial particles when the location is known or fixed.
   */
  public final void initializeParticles(Generation.LocationChoices locations) {
    // Empty location choices are rejected; this method is only for a forced injection.
    if (locations.isEmpty()) {
      throw new UnsupportedOperationException("postInitParticles is only for forcing initialization"
          + " when the location is known or fixed!");
    }

    Generation generation = new Generation(locations, startTimestampNanos);
    ParticleGenerator.GenerationResample injection = 
        particles.suggestTransition(1, estimator, generation);
    Iterable<WeightedParticle> particleDeprivation = particles.resample(numParticles, random, injection);
    // Resample returns the particles it dropped; on this first injection there are none to drop.
    if (particleDeprivation.iterator().hasNext()) {
      throw new AssertionError("This should never happen. On the first injection there are no particles to lose. You are purely injecting.");
    }
  }

  public final void update(long timestampNanos, Generation.LocationChoices locations) {

    // reset if the weights can no longer be renormalized
    boolean renormalizedSuccessfully = particles.hasFeasibleWeight();
    // This check runs before any injection, so a set that cannot be renormalized is never
    // resampled.
    if (!renormalizedSuccessfully) {
      resetOnFailure("Precision has been lost at at timestamp " + timestampNanos
          + ". If you get here, your particles probably didn't make it."
          + " As long as the OffMapParticle is stable,"
          + " this will never return false. If it does,"
          + " inference has failed. Our only option is to start a new particle filter"
          + " from this point forward. In todays age (of OffMapParticle)"
          + " this should almost never happen unless both the prior and the"
          + " measurement are BOTH killing particles.");
      return;
    }

    // inject new particles for the offered locations
    ParticleGenerator.GenerationResample injection = null;
    if (!locations.isEmpty()) {
      // For example, a history span of 10 s, a start of 0 and a time of 25 s move the start to 15
      // s, so transitionFactor sees at most a 10 s interval.
      if (startTimestampNanos < timestampNanos - parameters.getWifiHistoryTimespanNanos()) {
        startTimestampNanos = timestampNanos - parameters.getWifiHistoryTimespanNanos();
      }
      
      double suggestedTransitionFraction = particles.transitionFactor(startTimestampNanos, timestampNanos);
      
      // The start is advanced to now, so the next update measures its interval from this scan.
      startTimestampNanos = timestampNanos;
      Generation generation = new Generation(locations, timestampNanos);
      injection = particles.suggestTransition(suggestedTransitionFraction, estimator, generation);
    }

    // Skips resampling only when there is no injection and no existing particle.
    if ((injection != null) || (particles.particles.length > 0)) {
      // resample unless there is nothing to resample
      Iterable<WeightedParticle> particleDeprivation = particles.resample(numParticles, random, injection);

      WeightedParticle.checkConsistentScale(Arrays.asList(particles.particles));

      // reset if inference failed
      if (particleDeprivation == null) {
        resetOnFailure(
            "Inference has failed at timestamp " + timestampNanos
                + ". " + "Our only option is to start a new particle filter"
                + " from this point forward.");
        return;
      }

      // The weight of the dropped particles is handed back to the set.
      particles.accumulateLostWeight(particleDeprivation);

      WeightedParticle.checkConsistentScale(Arrays.asList(particles.particles));

      // After reabsorbing, the first particle must have a finite log-likelihood.
      if (particles.particles[0].getLogLikelihood() == Double.NEGATIVE_INFINITY) {
        throw new AssertionError("AFTER reabsorb " + Joiner.on(" | ").join(particles.particles));
      }
    }
  }

  private final void resetOnFailure(String message) {
    if (parameters.isSlamModel()) {
      throw new RuntimeException("SLAM doesn't support particle reset. Treat this as truly catastrophic for now.");
    }

    LOG.error(message);
    // Restarts from the stored start time, not the failing event's time, and leaves an empty
    // container for the next injection.
    initialize(startTimestampNanos);
  }

  public void onWifiScan(IndependentWifiScans wifi) {
    wifiPrior.add(wifi);
    // The scan window receives the scan before the particles weigh it.
    particles.receiveWifi(likelihood, wifi);
  }

  public boolean applyMotion(long timestampNanos, WalkingState pedometryLikelihood,
      HeadingEstimator inertialProcessor) { return particles.applyMotion(timestampNanos, localizer, pedometryLikelihood, inertialProcessor); }

  public WeightedParticle.ParticleSet getLocalizerInternals() {
    return new WeightedParticle.ParticleSet(particles.particles, particles.getFeasibility());
  }

  @Override
  public String toString() {
    // Appends "null" until reset has built a description.
    return super.toString() + description;
  }
}
