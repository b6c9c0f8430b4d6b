/*
 * Every call except the RSSI, magnetometer and SLAM-initialization ones is forwarded to the
 * particle's base floor at call time, so a floor change on the particle shows up at once.
 * Magnetometer data is reported as absent, and asking for SLAM initialization throws.
 */
package com.daltato.particle;

import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.floor2.FloorEnvironment;
import com.daltato.floor2.FloorInitialization;
import com.daltato.floor2.OccupancyGrid;
import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.navigation.BoundingBox;
import com.daltato.rssi.RssiRegion;

/**
 * Floor seen by a SLAM particle: RSSI data comes from the particle's SLAM map,
 * everything else from the underlying floor.
 */
class ParticleFloorView implements FloorEnvironment {
	final SlamParticle particle;

	ParticleFloorView(SlamParticle particle) {
		this.particle = particle;
	}

	@Override
	public OccupancyGrid getOccupancyGrid() {
		return particle.baseFloor().getOccupancyGrid();
	}

	@Override
	public FloorConfiguration getFloorConfig() {
		return particle.baseFloor().getFloorConfig();
	}

	@Override
	public PlanogramData getFloorplanData() {
		return particle.baseFloor().getFloorplanData();
	}

	@Override
	public BoundingBox getBounds() {
		return particle.baseFloor().getBounds();
	}

	@Override
	public String describe() {
		return particle.baseFloor().describe();
	}

	@Override
	public MagneticFieldReference getMagnetometerData() {
		// Callers receive null and must treat magnetometer data as unavailable on this view.
		return null;
	}

	@Override
	public RssiRegion getRssiData() {
		// Each view reads its own particle's map, so two SLAM particles on the same base floor can
		// report different RSSI data.
		return particle.slamMap.getMap();
	}

	@Override
	public FloorInitialization.SlamInitialization getSlamInitialization() {
		// IllegalAccessError is an Error, not an Exception, so a catch of Exception does not stop
		// it.
		throw new IllegalAccessError("You should only be calling getSlamInitialization to initialize a SLAM particle in the first place. Once you already have a SLAM floor environment, you really shouldn't be initializing again!");
	}
}
