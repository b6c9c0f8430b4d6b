package com.daltato.interp;

import com.google.common.collect.Maps;
import com.daltato.geo.fixedpoint.SurveyPoint;
import com.daltato.navigation.BoundingBox;
import com.daltato.interp.SlamSpecs.MapBuilderSpec;
import com.daltato.rssi.RssiRegion;
import com.daltato.util.stats.MathUtil.MomentAccumulator;

import java.util.Map;

/**
 * Per-AP radio maps and global signal statistics.
 *
 * Set up either by calling initialize() or by copyFrom(), only once.
 */
public final class SlamState {
  /**
   * The view reads this state live; it is not a snapshot.
   */
  public final RssiRegion view = new SlamMapView(this);
  /**
   * spec and bounds stay null until initialize or copyFrom. isInitialized tests bounds only.
   */
  SlamSpecs.MapBuilderSpec spec = null;
  BoundingBox bounds = null;
  /**
   * Signal statistics across all APs.
   */
  final MomentAccumulator priors = new MomentAccumulator();
  /**
   * Cell stats by access point.
   */
  final Map<Long, RadioMapBuilder> perApStats = Maps.newHashMap();

  public void copyFrom(SlamState copyFrom) {
    // spec and bounds are shared by reference. priors is rebuilt from central moments, and each
    // builder through its copy constructor.
    spec = copyFrom.spec;
    bounds = copyFrom.bounds;
    priors.copyFrom(copyFrom.priors.toCentralMoments());
    // Cleared first so that APs present only in the old state do not survive.
    perApStats.clear();
    for (Map.Entry<Long,RadioMapBuilder> map : copyFrom.perApStats.entrySet()) {
      perApStats.put(map.getKey(), new RadioMapBuilder(map.getValue()));
    }
  }

  /**
   * Separate method rather than auto-behaviour of constructor.
   *
   * @param initBounds bounds of the environment
   * @param params  captured here to pass into the map builders.
   */
  public void initialize(BoundingBox initBounds, MapBuilderSpec params) {
    checkNotInitialized();
    spec = params;
    bounds = initBounds;
    validate(bounds, spec);
  }

  /**
   * Incremental update with a single AP observation.
   * @throws IllegalStateException if this sample arrives before initialize is called.
   */
  public void addObservation(long mac, SurveyPoint wifiObservation) {
    if (!isInitialized()) {
      throw new IllegalStateException("If you want to discard scans that occur before the first motion, we do it in the DataRun#getWifiSurvey and CommandLineLocalizer() steps. Because of that, you shouldn't get here on your own. For your reference, the scan you attempted to add is " + wifiObservation.toString());
    }

    if (!perApStats.containsKey(mac)) {
      // evidenceSum doubles as the cell size. Each MAC gets a map covering the full bounds.
      perApStats.put(mac, new RadioMapBuilder(bounds, spec.evidenceSum));
    }
    // Otherwise each observation goes to a single cell, and a point outside the grid throws
    // instead of being dropped.
    if (spec.isObservationEnabled()) {
      // Spread the observation bilinearly over the neighbouring cells.
      perApStats.get(mac).addInterpolatedObservation(wifiObservation);
    } else {
      perApStats.get(mac).addObservation(wifiObservation);
    }
    // priors are in dBm, while the maps store amplitude. Every observation counts here, even one
    // dropped at the grid edge.
    priors.add(wifiObservation.powerDbm, 1.0);
  }

  final boolean isInitialized() {
    return bounds != null;
  }

  private static void validate(BoundingBox initBounds, MapBuilderSpec slamMapBuilderSpec) {
    if (initBounds == null) {
      throw new IllegalArgumentException("initializeBaseTemplate is used to specify the bounds of the environment. If you don't know it yet, how did you even priorGenerator this SlamParticle?");
    } else if (slamMapBuilderSpec == null) {
      throw new IllegalStateException("I'm sorry for using globals to pass parameters around. For now, please initialize them if you're running SLAM. Alternatively, we could un-global them. I will populate these globals from Slam.java");
    } else if (slamMapBuilderSpec.evidenceSum == 0.0) {
      throw new RuntimeException("You've hit a parameter initialization bug. Please debug it.");
    }
  }

  private void checkNotInitialized() {
    // Only initialize checks this; copyFrom may replace an existing state.
    if (isInitialized()) {
      throw new RuntimeException("Please only call initializeEmpty or lazyCopyFrom once ever. It's really a hack anyway. Ideally we have auto-growing maps.");
    }
  }
}
