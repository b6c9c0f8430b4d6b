/*
 * Turns localizer input callbacks into particle filter operations and publishes the resulting
 * PoseEstimate to registered observers. A WiFi scan is reduced to independent entries, given to
 * the universe index and the filter, and then the filter is updated with the floors currently
 * needed in memory. Accelerometer and magnetometer readings only feed the heading estimator and
 * walking detector. onMotion applies their state to the particles and publishes only when the
 * filter reports a change. onTypeChanged must run before the first scan, because it creates
 * universeLoader, which onWifiScans and buildFloorsInMemory dereference. publishEstimate derives
 * floor, position, accuracy radius, heading and latitude/longitude from one snapshot of the
 * particles.
 */
package com.daltato.localizer;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.daltato.walking.WalkingDetector;
import com.daltato.floor2.FloorEnvironment;
import com.daltato.floor2.FloorInitialization;
import com.daltato.floor2.FloorManager;
import com.daltato.floor2.StaticFloorEnvironment;
import com.daltato.navigation.GridFrame;
import com.daltato.motion2.HeadingEstimator;
import com.daltato.inertial.InertialFilter;
import com.daltato.motion2.SampleWindow;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.rssi.RssiRegion;
import com.daltato.stats2.MetricRegistry;
import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.geo.magnetic.SensorMeasurement;
import com.daltato.pose.PoseEstimate;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LatLon;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.datarun.config.LocalizerType;
import com.daltato.particle.Generation;
import com.daltato.particle.Particle;
import com.daltato.particle.WeightedParticle;
import com.daltato.settings.Parameters;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.util.AccessPoint;
import com.daltato.util.GeoMath;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalizerIoWrapper extends LocalizerInputEvent {

  /**
   * The instance logger uses getClass(), so a subclass logs under its own class name.
   */
  private final Logger LOG = LoggerFactory.getLogger(getClass());

  private final WifiIndependenceFilter independenceFilter;
  private final FloorManager floorManager;
  private final FloorInitialization.SlamInitialization slamInitialization;
  private final ParticleFilter particleFilter;
  private final Parameters parameters;
  private final HeadingEstimator headingEstimator;
  private final WalkingDetector walkingDetector;
  
  private final ModeEstimator modeEstimator;
  private final InertialFilter inertialFilter;
  private final SampleWindow sampleWindow;

  /**
   * Copy-on-write lists let an observer be added or removed while publishEstimate iterates; the
   * running loop keeps its snapshot.
   */
  private CopyOnWriteArrayList<PoseObserver> poseObservers;
  private CopyOnWriteArrayList<PoseObserver.ParticleObserver> poseWithParticlesObservers;

  /**
   * Updated by every input event and passed to particle observers as the time of the last
   * processed event.
   */
  private long lastTimestampNanos;
  /**
   * Last independent scan; it is handed to particle observers by the next publish and then
   * cleared.
   */
  private IndependentWifiScans pendingScan;

  /**
   * Stays null until onTypeChanged builds it from the universe.
   */
  private FloorConfigIndex universeLoader;
  
  /**
   * Used only on the SLAM path; built once on the first load and then reused.
   */
  private List<StaticFloorEnvironment> cachedFloors;

  public LocalizerIoWrapper(
      FloorManager floorEnvironmentLoader, Parameters parameters, FloorInitialization slamEnvironmentLoader) {
    independenceFilter = new WifiIndependenceFilter(parameters);
    cachedFloors = null;
    // A null loader leaves this null, which selects the non-SLAM branch in buildFloorsInMemory.
    slamInitialization = slamEnvironmentLoader == null ? null : slamEnvironmentLoader.slam;
    floorManager = floorEnvironmentLoader;

    // The initial pose is passed only when a SLAM loader is given; otherwise the filter gets a
    // null location.
    particleFilter = new ParticleFilter(
        floorEnvironmentLoader.getRandom(), parameters, slamEnvironmentLoader == null ? null : slamEnvironmentLoader.initialPose.getValue());
    this.parameters = parameters;
    this.headingEstimator = new HeadingEstimator();
    this.walkingDetector = new WalkingDetector();
    modeEstimator = new ModeEstimator();
    inertialFilter = new InertialFilter();
    sampleWindow = new SampleWindow();

    // initObservers is public: calling it later replaces both lists and drops every registered
    // observer.
    initObservers();
    
    // The SLAM model refuses to start if any loaded floor already carries RSSI data.
    if (parameters.isSlamModel()) {
      for (StaticFloorEnvironment floor : floorManager.getLoadedFloors().values()) {
        if (floor.getRssiData() != null) {
          throw new UnsupportedOperationException("TODO(mkrause): Use old map data as an initial"
              + " history for the particles. This allows us to facilitate coordinate-ascent as"
              + " 'particle-ascent' and permits an initial multi-agent FastSLAM.");          
        }
      }
    }

    // Field initializers run before the constructor body, so this overrides the initializer's 0
    // and leaves NaN after construction.
    this.previousDbmOffset = Double.NaN;
    
    MetricRegistry.register(MetricRegistry.MetricKey.ON_MAP_CONFIDENCE, new MetricRegistry.Metric() {});
    MetricRegistry.register(MetricRegistry.MetricKey.GAIN_DBM, new MetricRegistry.Metric() {});
  }

  public void initObservers() {
    poseObservers = new CopyOnWriteArrayList<>();
    poseWithParticlesObservers = new CopyOnWriteArrayList<>();
  }

  /**
   * An observer that also implements ParticleObserver gets the particles as well.
   */
  public void addObserver(PoseObserver observer2d) {
    poseObservers.add(observer2d);
    if (observer2d instanceof PoseObserver.ParticleObserver) {
      poseWithParticlesObservers.add((PoseObserver.ParticleObserver) observer2d);
    }
  }

  public void removeObserver(PoseObserver observer2d) {
    poseObservers.remove(observer2d);
    // Removal from both lists is harmless when the observer is in only one of them or in neither.
    poseWithParticlesObservers.remove(observer2d);
  }

  @Override
  public void onWifiScans(long timestampNanos, Iterable<AccessPoint> wifiScanList) {
    LOG.debug("LocalizerIoWrapper receives a WiFi scan at time {}", timestampNanos);

    IndependentWifiScans independentWifiScanEvent =
        independenceFilter.filterIndependent(wifiScanList, timestampNanos);

    LOG.debug("WiFi scan with {} APs", independentWifiScanEvent.entries.size());

    // This throws a NullPointerException if no type change has set universeLoader yet.
    universeLoader.acceptsIndependentScan(independentWifiScanEvent);

    // The scan reaches the filter before update, so the update and resampling see the new
    // measurement.
    particleFilter.onWifiScan(independentWifiScanEvent);

    // Floors are reloaded on every scan, from the universe configs and from the floors the
    // particles occupy.
    particleFilter.update(timestampNanos, buildFloorsInMemory());

    // Stored before publishing so the particle observers receive the scan that triggered this
    // estimate.
    pendingScan = independentWifiScanEvent;
    lastTimestampNanos = timestampNanos;

    publishEstimate(timestampNanos);
  }

  @Override
  public void onMagnetometer(SensorMeasurement m) {
    headingEstimator.onMagnetometer(m);
    lastTimestampNanos = m.timestampNanos;
  }

  @Override
  public void onAccelerometer(SensorMeasurement m) {
    headingEstimator.onAccelerometer(m);
    walkingDetector.onAccelerometer(m.timestampNanos, headingEstimator.gravityProjection());
    lastTimestampNanos = m.timestampNanos;
  }

  public void onMotion(long timestampNanos) {
    // Publishes only when applyMotion reports that the particles changed; the timestamp is
    // recorded either way.
    if (particleFilter.applyMotion(timestampNanos, walkingDetector.getState(), headingEstimator)) {
      publishEstimate(timestampNanos);
    }
    lastTimestampNanos = timestampNanos;
  }

  private LatLon toMapPosition(PoseEstimate pose) {
    PlanogramData floorplan = floorManager.getFloor(pose.floorId).getFloorplanData();
    LatLon latLon;

    // If the floorplan or either corner is missing, the result is a NaN latitude/longitude instead
    // of an exception.
    if ((floorplan == null) || (floorplan.bottomRightLatLon == null)
        || floorplan.topLeftLatLon == null) {
      latLon = new LatLon(Double.NaN, Double.NaN);
    } else {
      // Builds a grid frame from the two corners and the image size, then converts the pose
      // position, taken as an offset in that frame, relative to the top-left corner.
      GridFrame enuFrame = GeoMath.gridFrameFor(
          floorplan.topLeftLatLon, floorplan.bottomRightLatLon,
          floorplan.image.width, floorplan.image.height);
      GridFrame.LocalPoint enuOffset = enuFrame.new LocalPoint(pose.userPosition);
      latLon = GeoMath.latLonFromLocal(floorplan.topLeftLatLon, enuOffset);
    }
    
    return latLon;
  }
  
  private void publishEstimate(long timestampNanos) {
    WeightedParticle.ParticleSet localizerInternals = particleFilter.getLocalizerInternals();
    // The floor distribution and every field below come from this one snapshot, so they describe
    // the same particle state.
    FloorDistribution floorDistribution = FloorDistribution.fromLocalizerState(localizerInternals); 
    
    PoseEstimate pose = new PoseEstimate();
    
    pose.onFloorProbability = particleFilter.onFloorProbability(floorDistribution);
    // When the off-map floor is most likely, the position is NaN and the mode estimator is not
    // updated for this estimate.
    if (floorDistribution.mostLikelyFloor().equals(StaticFloorEnvironment.offMap.describe())) {
      pose.floorId = StaticFloorEnvironment.offMap.describe();
      pose.userPosition = new Point2d(Double.NaN, Double.NaN);
    } else {
      modeEstimator.update(localizerInternals, timestampNanos, floorDistribution.mostLikelyFloor());
      modeEstimator.exportEstimate(pose);      
    }
    
    pose.accuracyRadius =
        modeEstimator.updateRadius(
            floorManager.getFloor(pose.floorId).getFloorplanData(),
            pose.onFloorProbability);

    // Refreshes the weighted mean particle gain; the pose itself is not modified here.
    updateDbmOffset(pose, localizerInternals);

    MagneticFieldReference notifyCompass = floorManager.getFloor(pose.floorId).getMagnetometerData();

    // Without magnetometer data for the floor, measuredHeading keeps its default value.
    if (notifyCompass != null) {
      pose.measuredHeading = headingEstimator.predictHeading(notifyCompass).meanHeading();
    }

    pose.walking = walkingDetector.getState();
    pose.latLonPosition = toMapPosition(pose);

    // Particle observers are notified first, and the scan is cleared afterwards, so each scan is
    // reported with only the first publish after it.
    for (PoseObserver.ParticleObserver observer : poseWithParticlesObservers) {
      observer.onParticles(pose, this.lastTimestampNanos, localizerInternals.particles, pendingScan);
    }

    pendingScan = null;

    for (PoseObserver observer : poseObservers) {
      observer.onPose(pose);
    }
  }

  private double previousDbmOffset = 0;
  private double averageDbmOffset = Double.NaN;

  /**
   * Computes the weighted mean dbm offset of the particles.
   */
  private void updateDbmOffset(PoseEstimate pose, WeightedParticle.ParticleSet localizerState) {
    previousDbmOffset = pose.onFloorProbability;

    double sumDbmOffset = 0;
    double sumWeight = 0;
    
    // For example, gains 2 and 4 with weights 0.25 and 0.75 give (0.5 + 3) / 1 = 3.5.
    for (int i = 0; i < localizerState.particles.length; i++) {
      Particle p = localizerState.particles[i];
      double weight = localizerState.normalizedWeights[i];
      sumDbmOffset += p.gain * weight;
      sumWeight += weight;
    }

    // An empty particle set or all-zero weights yields NaN instead of dividing by zero.
    if (sumWeight == 0) {
      averageDbmOffset = Double.NaN;
    } else {
      averageDbmOffset = sumDbmOffset / sumWeight;
    }
  }

  /**
   * Loads the floors needed by the universe and by the current particles, and
   * returns them as the location choices.
   */
  private Generation.LocationChoices buildFloorsInMemory() {
    Map<String, FloorConfiguration> floorsNeededInMemory = Maps.newHashMap();

    // The particle floors are put second, so for a floor id present in both maps the
    // particle-derived configuration wins.
    floorsNeededInMemory.putAll(universeLoader.getFloorConfigs());
    floorsNeededInMemory.putAll(RssiRegion.collectFloors(particleFilter.getLocalizerInternals().particles));

    floorManager.updateFloors(floorsNeededInMemory);
    Map<String, ? extends FloorEnvironment> loadedFloors = floorManager.getLoadedFloors();

    Generation.LocationChoices locations;
    if (slamInitialization != null) {
      if (cachedFloors == null) {
        // Guava's getOnlyElement throws unless exactly one floor is loaded, so the SLAM path
        // supports a single floor.
        FloorEnvironment standard = Iterables.getOnlyElement(loadedFloors.values());
        // Cached so later updates reuse the same environment instance instead of rebuilding it on
        // every scan.
        cachedFloors = Collections.singletonList(new StaticFloorEnvironment(
            standard.getFloorConfig(), 
            standard.getFloorplanData(), 
            standard.getOccupancyGrid(), 
            standard.getMagnetometerData(), 
            standard.getRssiData(), 
            slamInitialization));
      }
      locations = new Generation.LocationChoices(cachedFloors);
    } else {
      // An immutable copy taken at this moment; later floor loads do not change these choices.
      locations = new Generation.LocationChoices(ImmutableList.copyOf(loadedFloors.values()));
    }
    
    return locations;
  }
  
  public LocalizerType getLocalizerType() {
    return particleFilter.getLocalizerType();
  }

  @Override
  public void onTypeChanged(long timestampNanos, LocalizerType localizerType, LocalizerFactory universe) {
    // A new universe index is built on every type change, replacing the previous one.
    this.universeLoader = universe.createLocalizer(parameters);

    LOG.info("LocalizerIoWrapper FORCED RESET! Make sure your universe"
        + " multilocationset is populated correctly {}", Joiner.on(",").withKeyValueSeparator("=").join(universe.getLocationMap()));

    // reset installs the models for the new type, and initialize then creates an empty particle
    // container.
    particleFilter.reset(localizerType);
    particleFilter.initialize(timestampNanos);
    // Particles are injected immediately only for a single location; otherwise the first update
    // supplies them.
    if (universe.isSingleLocation()) {
      particleFilter.initializeParticles(buildFloorsInMemory());
    }
    // The mode estimator is cleared so the immediate publish below does not mix in state from
    // before the reset.
    modeEstimator.reset();

    publishEstimate(timestampNanos);
  }
}
