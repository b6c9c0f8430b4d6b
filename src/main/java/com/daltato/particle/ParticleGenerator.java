/*
 * Builds one chain of placement steps from the localizer type and uses it to fill in newly
 * resampled particles. A GenerationResample carries weight moving into a new generation. When the
 * resampler calls resample on it, it creates a blank Particle (or a SlamParticle for
 * SlamResample), divides the weight among the siblings and runs the step chain. That chain sets
 * some or all of floor, position, heading and gain, depending on the localizer type. Every step
 * uses the Random given to the constructor and reads its floors and timestamp from the Generation.
 */
package com.daltato.particle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.daltato.datarun.config.LocalizerType;
import com.daltato.datarun.model.Point2d;
import com.daltato.floor2.FloorEnvironment;
import com.daltato.floor2.OccupancyGrid;
import com.daltato.floor2.StaticFloorEnvironment;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.localizer.WifiLikelihood;
import com.daltato.multilocation.ScanWindow;
import com.daltato.settings.Parameters;
import com.daltato.util.AccessPoint;
import com.daltato.util.stats.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Generates new particles for a generation, using the generation steps chosen by the localizer type.
 */
public final class ParticleGenerator {
	/**
	 * A single step (possibly a chain) shared by every resample object that this generator
	 * creates.
	 */
	private final ParticleStep generator;
	private final Random random;

	public ParticleGenerator(Random rand, LocalizerType localizerType,
			Parameters parameters,
			WifiLikelihood wifiLikelihoodCalculatorWifi, ScanWindow priorWifiHistory,
			Point2d initializationLocation) {
		this.random = rand;
		this.generator = createGenerator(
				localizerType,
				parameters,
				wifiLikelihoodCalculatorWifi, priorWifiHistory,
				initializationLocation);

		// Checked after the steps are built: a SLAM model with a positive random particle
		// probability is refused.
		if (parameters.isSlamModel() && parameters.getDouble("random_particle_probability") > 0) {
			throw new AssertionError("Please use SlamParticleGenerator instead!");
		}
	}

	private static ParticleStep createGenerator(LocalizerType localizerType,
			Parameters parameters,
			WifiLikelihood wifiLikelihoodCalculatorWifi,
			ScanWindow priorWifiHistory,
			Point2d initializationLocation) {
		ParticleStep step;
		// Steps in a chain run in the listed order; for example, MULTIPHONE_PEDOM_COMPASS places
		// floor and position, then draws gain, then draws heading.
		switch (localizerType) {
		case MULTIPHONE:
			step = new ChainGenerator(
					new FloorLocationGenerator(),
					new DbmOffsetGenerator(parameters));
			break;
		case MULTIPHONE_PEDOM:
			// The floor-and-gain chain is wrapped so it can be run many times per particle,
			// keeping only the best-scoring draw.
			step = new MultiphoneWifiGenerator(
					new ChainGenerator(
							new FloorLocationGenerator(),
							new DbmOffsetGenerator(parameters)),
					parameters,
					wifiLikelihoodCalculatorWifi,
					priorWifiHistory);
			break;
		case MULTIPHONE_PEDOM_COMPASS:
			step = new ChainGenerator(
					new FloorLocationGenerator(),
					new DbmOffsetGenerator(parameters),
					new HeadingGenerator());
			break;
		case PEDOM_COMPASS:
			step = new FloorLocationGenerator();
			break;
		case TIME2D:
			step = new FloorLocationGenerator();
			break;
		case TIME_PEDOMHEADING:
			step = new ChainGenerator(
					new FloorLocationGenerator(),
					new HeadingGenerator());
			break;
		case TIME_PEDOM:
			step = new FloorLocationGenerator();
			break;
		case SLAM_TIME2D:
			// This type is accepted only with a SLAM model, and draws around the initialization
			// location instead of across whole floors.
			if (!parameters.isSlamModel()) {
				throw new RuntimeException("SLAM_TIME2D is intended for SLAM localization only");
			}
			step = new InitialGaussianGenerator(initializationLocation, parameters);
			break;
		default:
			// Any localizer type not listed above is refused at construction.
			throw new AssertionError("ParticleGenerator LocalizerType NOT IMPLEMENTED! "
					+ localizerType);
		}
		return step;
	}

	static boolean isValidLocation(FloorEnvironment floor, Point2d destination) {
		OccupancyGrid occupancy = floor.getOccupancyGrid();
		// A floor without an occupancy grid accepts every point.
		return (occupancy == null) || occupancy.isWalkable(destination.x, destination.y);
	}

	/**
	 * An inner class, so it can reach the enclosing generator's step chain and Random; other code
	 * creates it with generator.new GenerationResample.
	 */
	public class GenerationResample extends WeightedParticle {
		private final Generation generation;

		public GenerationResample(Generation generation, WeightedParticle resampleFrom) {
			super(resampleFrom);
			this.generation = generation;
		}

		@Override
		public final Particle resample(final int siblings) {
			Particle newSample = createSample();
			// The sibling share is applied before the steps run, so any copies a step makes of the
			// sample carry the divided weight.
			newSample.applyResampleCount(siblings);
			generator.generate(random, generation, newSample);
			return newSample;
		}

		protected Particle createSample() {
			// Overridden by SlamResample so the same resample path yields SLAM particles.
			return new Particle(this);
		}
	}

	public final class SlamResample extends GenerationResample {
		public SlamResample(Generation generation, WeightedParticle resampleFrom) {
			super(generation, resampleFrom);
		}

		@Override
		protected SlamParticle createSample() {
			return new SlamParticle(this);
		}
	}

	private ParticleGenerator() {
		// Here the Random is null and the only step puts the particle off the map, so no step
		// reads the Random.
		random = null;
		generator = new ParticleStep() {
			@Override
			public void generate(Random rand, Generation generation, Particle output) {
				output.setFloor(StaticFloorEnvironment.offMap);
			}
		};
	}

	private static interface ParticleStep {
		void generate(Random rand, Generation generation, Particle output);
	}

	private static final class ChainGenerator implements ParticleStep {
		private final ParticleStep[] chain;

		private ChainGenerator(ParticleStep... chain) {
			// An empty chain is refused, so a chain always sets something.
			if (chain.length < 1) {
				throw new UnsupportedOperationException("Any ChainGenerator must contain at least one step.");
			}
			this.chain = chain;
		}

		@Override
		public void generate(Random rand, Generation generation, Particle output) {
			// Later steps may overwrite fields an earlier step set.
			for (ParticleStep priorStep : chain) {
				priorStep.generate(rand, generation, output);
			}
		}
	}

	private static final class FloorLocationGenerator implements ParticleStep {
		@Override
		public void generate(Random rand, Generation generation, Particle output) {
			// Rejection sampling: draw floors and points until one is walkable
			while (true) {
				// Rejection sampling: each attempt draws a fresh floor and a point in its bounds,
				// and the loop has no attempt limit, so it returns only once a walkable point is
				// found.
				FloorEnvironment location = generation.locationChoices.pickRandomLocation(rand);
				Point2d p = location.getBounds().randomPoint(rand);
				if (isValidLocation(location, p)) {
					output.setFloor(location);
					output.positionX = p.x;
					output.positionY = p.y;
					break;
				}
			}
		}
	}

	private static final class InitialGaussianGenerator implements ParticleStep {
		private final Point2d initialLocation;
		private final double spread;

		private InitialGaussianGenerator(Point2d initializationTouchPoint, Parameters parameters) {
			this.initialLocation = initializationTouchPoint;
			this.spread = parameters.getUserTouchSigma();
		}

		@Override
		public void generate(Random rand, Generation generation, Particle output) {
			// The floor is drawn once, before the loop, so a rejected point redraws only the
			// coordinates on the same floor.
			final FloorEnvironment location = generation.locationChoices.pickRandomLocation(rand);
			Point2d p = new Point2d();
			do {
				// With spread 2 and a centre of (10, 5), Gaussian draws of 0.5 and -1 give the
				// point (11, 3).
				p.x = rand.nextGaussian() * spread + initialLocation.x;
				p.y = rand.nextGaussian() * spread + initialLocation.y;
			} while (!isValidLocation(location, p));

			output.setFloor(location);
			// Goes through moveTo rather than setting fields, so the occupancy grid places the
			// particle. For a SlamParticle this first move also initializes its map.
			output.moveTo(p.x, p.y, generation.timestampNanos);
		}
	}

	private static final class HeadingGenerator implements ParticleStep {
		@Override
		public void generate(Random rand, Generation generation, Particle output) {
			// Heading is uniform in [0, 2π).
			output.heading = rand.nextDouble() * 2 * Math.PI;
		}
	}

	private static final class DbmOffsetGenerator implements ParticleStep {
		private final double lowerBound;
		private final double upperBound;

		private DbmOffsetGenerator(Parameters parameters) {
			final double dbmWidth = parameters.getMultiphoneDbmParams().bound;
			this.lowerBound = -dbmWidth;
			this.upperBound = dbmWidth;
		}

		@Override
		public void generate(Random rand, Generation generation, Particle output) {
			// Gain is uniform in [-bound, bound); with bound 10 and a draw of 0.25 the gain is -10
			// + 0.25 × 20 = -5.
			output.gain = lowerBound + rand.nextDouble() * (upperBound - lowerBound);
		}
	}

	private static final class MultiphoneWifiGenerator implements ParticleStep {
		/**
		 * Runs a base step many times and keeps the candidate whose Wi-Fi log likelihood against
		 * the merged recent scans is highest.
		 */
		private final ParticleStep baseGenerator;
		private final long particleCount;
		private final WifiLikelihood wifiLikelihood;
		private final ScanWindow wifiHistory;

		private MultiphoneWifiGenerator(ParticleStep baseImpl,
				Parameters parameters,
				WifiLikelihood wifiLikelihoodMap,
				ScanWindow wifiHistory) {
			this.baseGenerator = baseImpl;
			this.particleCount = parameters.getNumAuxiliaryParticles();
			this.wifiLikelihood = wifiLikelihoodMap;
			this.wifiHistory = wifiHistory;

			if (parameters.isSlamModel()) {
				throw new UnsupportedOperationException("WifiLikelihoodGeneratorTime2dMultiphone#GenerateParticle doesn't follow the proper HypothesisLikelihood conventions for modifying particle weights, so I'm not going to allow it to be used during SLAM. See the javadoc for more");
			}
		}

		@Deprecated
		@Override
		public void generate(Random rand, Generation generation, Particle output) {
			MathUtil.MomentAccumulator globalDbm = generation.locationChoices.buildGlobalRssi();

			// A total weight of zero means no candidate floor contributed usable RSSI data, so the
			// base step runs once with no scoring.
			if (globalDbm.totalWeight() == 0) {
				this.baseGenerator.generate(rand, generation, output);
			} else {
				IndependentWifiScans wifiMeasurement = mergeEntriesByMac(wifiHistory.combinedEvent());
				double[] globalPriorProbabilities = WifiLikelihood.gaussianBinProbabilities(globalDbm, wifiMeasurement);
				Particle bestParticle = null;
				double bestLogLikelihood = Double.NEGATIVE_INFINITY;
				for (int i = 0; i < particleCount; i++) {
					// Each candidate starts from a copy of output, so output is left as it was
					// until the winning fields are copied back.
					Particle particle = output.copy();
					baseGenerator.generate(rand, generation, particle);
					double ll = wifiLikelihood.particleLogLikelihood(particle, globalPriorProbabilities, wifiMeasurement);
					// The null check makes the first candidate win even when its likelihood is
					// negative infinity or NaN. The strict comparison keeps the earlier candidate
					// on ties.
					if (bestParticle == null || bestLogLikelihood < ll) {
						bestParticle = particle;
						bestLogLikelihood = ll;
					}
				}
				output.gain = bestParticle.gain;
				output.positionX = bestParticle.positionX;
				output.positionY = bestParticle.positionY;
				output.setFloor(bestParticle.getFloor());
				output.heading = bestParticle.heading;

				// This doesn't apply weight, so big problems!
			}
		}

		/**
		 * Merges all entries sharing a MAC into one entry with the averaged signal
		 * strength, each merged entry getting an independence of 1.
		 */
	private static IndependentWifiScans mergeEntriesByMac(IndependentWifiScans event) {
		// Groups readings by MAC. HashMap iteration order is not fixed, so the merged entries come
		// out in no set order.
		Map<Long, List<AccessPoint>> entryMap = Maps.newHashMap();
		for (int i = 0; i < event.independencePowers.length; i++) {
			AccessPoint entry = event.entries.get(i);
			if (!entryMap.containsKey(entry.mac)) {
				entryMap.put(entry.mac, new ArrayList<AccessPoint>());
			}
			entryMap.get(entry.mac).add(entry);
		}
		List<Double> newIndependences = Lists.newArrayList();
		List<AccessPoint> newEntries = Lists.newArrayList();
		for (Map.Entry<Long, List<AccessPoint>> entry : entryMap.entrySet()) {
			List<AccessPoint> entries = entry.getValue();
			// The merged entry takes its frequency from the first reading in its group.
			final int frequency = entries.get(0).frequency;
			final Long mac = entry.getKey();
			double averageDbm = 0;
			for (AccessPoint scanEntry : entries) {
				averageDbm += scanEntry.signalDbm;
			}
			// Readings of -60 and -70 dBm for one MAC merge into -65 dBm.
			averageDbm /= entries.size();
			final AccessPoint mergedEntry = new AccessPoint(mac, averageDbm, null, frequency);
			newEntries.add(mergedEntry);
			newIndependences.add(1.0);
		}
		return new IndependentWifiScans(newIndependences, newEntries, event.timestampNanos);
		}
	}
}
