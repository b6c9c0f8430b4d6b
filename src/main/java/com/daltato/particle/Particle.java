/*
 * A particle hypothesis with a position, a floor, a heading and a gain on top of the inherited log
 * weight. Copies go through duplicate, which subclasses override so that copy and resample keep
 * the runtime type. A move is handed to the floor's occupancy grid together with the particle, and
 * the grid settles the final state.
 */
package com.daltato.particle;

import com.daltato.floor2.FloorEnvironment;
import com.daltato.floor2.OccupancyGrid;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;

public class Particle extends WeightedParticle {
	/**
	 * Position stays NaN until a generator step or a move sets it.
	 */
	public /*latlngarea*/ double positionX = Double.NaN;
	public /*latlngarea*/ double positionY = Double.NaN;
	private /*floor*/ FloorEnvironment floor;
	public double heading;
	public double gain;

	/**
	 * Starts with weight 1, so the log weight is 0.
	 */
	private Particle() {
		super(1);
	}

	/**
	 * Only the weight and scale come from the resample source, so position stays NaN and the floor
	 * stays null until a generator step fills them in.
	 */
	public Particle(ParticleGenerator.GenerationResample createSampleFrom) {
		super(createSampleFrom);
	}

	protected Particle(Particle createSampleFrom) {
		super(createSampleFrom);
		this.positionX = createSampleFrom.positionX;
		this.positionY = createSampleFrom.positionY;
		this.floor = createSampleFrom.floor;
		this.heading = createSampleFrom.heading;
		this.gain = createSampleFrom.gain;
	}

	public final Particle copy() {
		return duplicate();
	}

	protected Particle duplicate() {
		return new Particle(this);
	}

	@Override
	public final Particle resample(int siblings) {
		// With one sibling the particle itself is reused and its weight is lowered in place. With
		// more, each call returns a fresh duplicate holding the divided weight; for example,
		// siblings 3 subtracts log 3 from each child's log weight.
		Particle newSample = this;
		if (siblings < 1) {
			throw new AssertionError("You must have made a mistake. Why are we instantiating a Particle that was never resampled? If you resample a particle into exactly one sample total, siblings == 1; that is, you would never set siblings == 0 because that meant you didn't resample at all. And you'd certainly never set siblings < 0...");
		} else if (siblings == 1) {
			applyResampleCount(siblings);
		} else {
			newSample = duplicate();
			newSample.applyResampleCount(siblings);
		}
		return newSample;
	}

	public FloorEnvironment getFloor() {
		return this.floor;
	}

	public final void setFloor(/*floor*/ FloorEnvironment newFloor) {
		this.floor = newFloor;
	}

	/**
	 * A floor must already be set, because the occupancy grid is taken from it. The destination
	 * floor equals the current one, so this path never changes floors.
	 */
	public void moveTo(/*latlngarea*/ double newX, /*latlngarea*/ double newY, long timestampNanos) {
		/*latlngarea*/ double origX = positionX;
		/*latlngarea*/ double origY = positionY;
		/*floor*/ FloorEnvironment origFloor = this.floor;

		/*latlngarea*/ double destinationX = newX;
		/*latlngarea*/ double destinationY = newY;
		/*floor*/ FloorEnvironment destinationFloor = origFloor;

		// The floor's occupancy grid performs the move on this particle
		OccupancyGrid wallBehavior = destinationFloor.getOccupancyGrid();
		// This method assigns no fields itself, so any change to the particle comes from
		// moveParticle.
		wallBehavior.moveParticle(origX, origY, origFloor,
				destinationX, destinationY, destinationFloor,
				this);
	}

	/**
	 * Does nothing here; SlamParticle overrides it to feed scans into its map.
	 */
	public void onWifiScan(IndependentWifiScans wifi) {
	}

	@Override
	public String toString() {
		return super.toString() + ", ["
				+ this.floor + String.format("]x:%.2f y:%.2f gain:%.2f logp:%.2f",
				this.positionX, this.positionY, this.gain, getLogWeight());
	}
}
