/*
 * A particle that carries its own SLAM map estimate alongside its pose. Callers asking for its
 * floor get a ParticleFloorView, which overlays the particle's map on the stored floor, while
 * baseFloor returns the stored floor itself. The first moveTo initializes the map from the base
 * floor. Each later move passes its start and end points and both timestamps to the map, and Wi-Fi
 * scans go straight to it.
 */
package com.daltato.particle;

import com.daltato.floor2.FloorEnvironment;
import com.daltato.navigation.BoundingBox;
import com.daltato.interp.SlamEstimator;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.util.stats.MathUtil;

public class SlamParticle extends Particle {
    /**
     * Long.MIN_VALUE means the particle has not moved yet.
     */
    private long lastTimestamp;
    final SlamEstimator slamMap;
    private final FloorEnvironment floorView;

    public SlamParticle(ParticleGenerator.SlamResample createSampleFrom) {
        super(createSampleFrom);
        // The view refers to this particle, so every particle, copies included, builds its own.
        floorView = new ParticleFloorView(this);
        slamMap = new SlamEstimator();
        lastTimestamp = Long.MIN_VALUE;
        // Cleared to NaN because the check before the first move requires an unset position.
        super.positionX = Double.NaN;
        super.positionY = Double.NaN;
    }

    protected SlamParticle(SlamParticle createSampleFrom) {
        super(createSampleFrom);
        floorView = new ParticleFloorView(this);
        // The copy gets a new estimator built from the source's, so updates to one particle's map
        // are kept apart from the other's.
        slamMap = new SlamEstimator(createSampleFrom.slamMap);
        lastTimestamp = createSampleFrom.lastTimestamp;
    }

    @Override
    protected SlamParticle duplicate() {
        return new SlamParticle(this);
    }

    protected void initializeSlamFloor() {
        FloorEnvironment rawFloorData = baseFloor();
        BoundingBox ifNoExistingSlamInitialization = rawFloorData.getBounds();
        // Initialization data is read from the base floor, never from the view, which would throw;
        // the floor bounds are passed for the case with no existing initialization.
        slamMap.initialize(rawFloorData.getSlamInitialization(), ifNoExistingSlamInitialization);
    }

    private boolean hasLastTimestamp() {
        return this.lastTimestamp != Long.MIN_VALUE;
    }

    @Override
    public void moveTo(double newX, double newY, long timestampNanos) {
        if (!hasLastTimestamp()) {
            // Before the first move the particle must not have a position yet
            checkExpectedPosition("If a priorGenerator sets your initial location, you'll miss a spot when collecting PathHistory, so check.", Double.NaN, Double.NaN);
        }

        // The position is read before and after the base move because the occupancy grid may place
        // the particle somewhere other than the requested point, and the map must be fed the real
        // endpoints.
        double fromX = this.positionX;
        double fromY = this.positionY;
        super.moveTo(newX, newY, timestampNanos);
        double toX = this.positionX;
        double toY = this.positionY;

        if (hasLastTimestamp()) {
            slamMap.onMotion(fromX, fromY, lastTimestamp, toX, toY, timestampNanos);
        } else {
            // On the first move the map is initialized instead of fed motion. Setting the
            // timestamp below makes the next move count as motion.
            initializeSlamFloor();
        }

        lastTimestamp = timestampNanos;
    }

    @Override
    public void onWifiScan(IndependentWifiScans wifi) {
        slamMap.onWifiScan(wifi);
    }

    @Override
    public FloorEnvironment getFloor() {
        // The inherited move logic reads the stored floor field directly, so it still uses the
        // real floor.
        return floorView;
    }

    public void checkExpectedPosition(String message, double expectedX, double expectedY) {

        MathUtil.assertClose(message, expectedX, this.positionX);
        MathUtil.assertClose(message, expectedY, this.positionY);
    }

    /**
     * The floor actually stored on the particle, which ParticleFloorView forwards to.
     */
    FloorEnvironment baseFloor() {
        return super.getFloor();
    }
}
