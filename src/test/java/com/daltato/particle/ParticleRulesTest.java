/*
 * Checks two rules of the particle filter on a 10 x 10 m floor whose occupancy grid lets only x <
 * 5 be walked. The constructor builds one Generation over a single StaticFloorEnvironment, and the
 * generator draws particles into it. One test tracks the total mass, the exp of each
 * log-likelihood, of the particles plus the prior weight across an injection and a resample. The
 * other moves a particle into the wall and then back inside the walkable half.
 */
package com.daltato.particle;

import static org.junit.Assert.assertEquals;

import com.daltato.datarun.config.LocalizerType;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.floor2.FloorEnvironment;
import com.daltato.floor2.OccupancyGrid;
import com.daltato.floor2.StaticFloorEnvironment;
import com.daltato.localizer.WifiLikelihood;
import com.daltato.multilocation.ScanWindow;
import com.daltato.navigation.BoundingBox;
import com.daltato.settings.Parameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;

/** Rules of the particle set: resampling keeps the mass, walls stop moves. */
public class ParticleRulesTest {
  /**
   * One seeded Random serves the generator and the tests, so draws repeat from run to run.
   */
  private final Random random = new Random(7);
  private final Parameters parameters = Parameters.create();
  private final ParticleGenerator generator = new ParticleGenerator(random, LocalizerType.TIME2D,
      parameters, new WifiLikelihood(parameters), new ScanWindow(parameters), null);
  private final Generation generation;

  public ParticleRulesTest() {
    // A 10 x 10 m floor with a wall: only x < 5 is walkable.
    FloorConfiguration config = new FloorConfiguration();
    config.planogram = "f1";
    OccupancyGrid grid = new OccupancyGrid() {
      @Override public boolean isWalkable(double x, double y) {
        // The x bound excludes 5, while the y bound includes 10.
        return x >= 0 && x < 5 && y >= 0 && y <= 10;
      }
      @Override public BoundingBox getBounds() {
        return new BoundingBox(0, 0, 10, 10);
      }
    };
    FloorEnvironment floor = new StaticFloorEnvironment(config, null, grid, null, null, null);
    generation = new Generation(
        new Generation.LocationChoices(Collections.singletonList(floor)), 0);
  }

  private static double mass(WeightedParticle p) {
    // Mass is exp(log-likelihood): a log-likelihood of -5 gives about 0.0067.
    return Math.exp(p.getLogLikelihood());
  }

  private static double mass(Iterable<? extends WeightedParticle> particles) {
    double sum = 0;
    for (WeightedParticle p : particles) {
      sum += mass(p);
    }
    return sum;
  }

  @Test
  public void resampleKeepsTotalWeightAndLostMassGoesToPrior() {
    TimeDecayTransition filter = new TimeDecayTransition(parameters);
    // Half of the unit prior is injected as 200 particles.
    filter.accumulateLostWeight(
        filter.resample(200, random, filter.suggestTransition(0.5, generator, generation)));
    for (Particle p : filter.particles) {
      // Lowers each particle's log-likelihood by up to 5, so the weights differ before the second
      // resample.
      p.addLogLikelihood(-5 * random.nextDouble());
    }
    double before = mass(Arrays.asList(filter.particles)) + mass(filter.priorWeight);

    ParticleGenerator.GenerationResample injection =
        filter.suggestTransition(0.3, generator, generation);
    // Taken after the injection but before the resample, so the last assertion isolates the mass
    // that resample gives back.
    double priorAfterInjection = mass(filter.priorWeight);
    Iterable<WeightedParticle> lost = filter.resample(200, random, injection);
    filter.accumulateLostWeight(lost);

    assertEquals(200, filter.particles.length);
    // The tolerance is relative: 1e-9 of the starting total.
    assertEquals(before, mass(Arrays.asList(filter.particles)) + mass(filter.priorWeight),
        1e-9 * before);
    assertEquals(priorAfterInjection + mass(lost), mass(filter.priorWeight), 1e-9 * before);
  }

  @Test
  public void blockedMoveLeavesParticleInPlace() {
    // The particle is drawn from the generation, so it starts inside the walkable half.
    Particle p = generator.new GenerationResample(generation, new WeightedParticle(1)).resample(1);
    double x = p.positionX;
    double y = p.positionY;

    // x = 7 is past the wall, so the move is refused and both coordinates stay exactly as they
    // were.
    p.moveTo(7, y, 0);
    assertEquals(x, p.positionX, 0);
    assertEquals(y, p.positionY, 0);

    // x / 2 lies in [0, 5), so this move is accepted.
    p.moveTo(x / 2, y, 0);
    assertEquals(x / 2, p.positionX, 0);
  }
}
