/*
 * Log-space weight shared by all particles, plus static routines for whole particle sets: maximum,
 * renormalize, sum, systematic resample and a snapshot of normalized weights. The weight is split
 * into logWeight, which updates change, and logScale, the offset that renormalize moves out of it;
 * comparisons use their sum. Sets are expected to be renormalized together so their members share
 * one logScale, which sumParticles checks. systematicResample calls resample on each source with
 * its child count, so each subclass decides how a survivor becomes its children.
 */
package com.daltato.particle;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeightedParticle implements Comparable<WeightedParticle> {
    private static final Logger log = LoggerFactory.getLogger(WeightedParticle.class);

    private double logWeight;

    // Offset moved out of logWeight by renormalization; logWeight + logScale is
    // the full log likelihood.
    private double logScale;

    public WeightedParticle(double initWeight) {
        // A weight of 0 gives negative infinity, and a negative weight gives NaN.
        logWeight = Math.log(initWeight);
    }

    protected WeightedParticle(WeightedParticle createSampleFrom) {
        this.logWeight = createSampleFrom.logWeight;
        this.logScale = createSampleFrom.logScale;
    }

    /**
     * The base type has no state to copy into a child, so only subclasses can be resampled.
     */
    protected WeightedParticle resample(int siblings) {
        throw new UnsupportedOperationException(
                "Please implement this function for derived classes that can be resampled."
                        + " However, many times this exception is intentional! See the comments below for more details...");
    }

    protected final void applyResampleCount(int siblings) {
        // Splits the weight evenly among the children: with 4 children a log weight of 0 becomes
        // about -1.386, and the four children still sum to weight 1.
        logWeight -= Math.log(siblings);
    }

    public final void addLogLikelihood(double ll) {
        logWeight += ll;
    }

    public final double getLogWeight() {
        return logWeight;
    }

    public final double getLogLikelihood() {
        return logWeight + logScale;
    }

    @Override
    public final int compareTo(WeightedParticle that) {
        // Ordering uses the full log likelihood, scale included, so particles from differently
        // scaled sets still compare on the same footing.
        return Double.compare(getLogLikelihood(), that.getLogLikelihood());
    }

    public static <T extends WeightedParticle> double maxLogWeight(Iterable<T> particleSet) {
        // An empty set returns negative infinity.
        double maxLogWeight = Double.NEGATIVE_INFINITY;
        for (WeightedParticle p : particleSet) {
            maxLogWeight = Math.max(maxLogWeight, p.logWeight);
        }
        return maxLogWeight;
    }

    public static <T extends WeightedParticle> boolean renormalize(Iterable<T> allParticles) {
        // Renormalize log likelihoods
        // exponentiating and normalizing = pi = exp(li-k)
        // k = 0 is mathematically the correct thing; k = maxLoglikelihood is good software engineering because it makes
        // sure the exp() calls never fail
        boolean renormalized;
        double offsetMaxLogLikelihoodToZero = maxLogWeight(allParticles);
        // Catches a set whose largest weight is negative infinity, meaning every weight is zero,
        // or one that is astronomically small. The set is left unchanged and false is returned.
        if (offsetMaxLogLikelihoodToZero < -3.6e16) {
            log.error("These days it's unclear if this type of catastrophic failure can still occur given:\n" +
                    "+ globalDbm scan prior\n" +
                    "+ map uncertainty\n" +
                    "+ off-map particle\n" +
                    "+ renormalization\n" +
                    "\n" +
                    "BUT: in case it does, your maxLoglikelihood was " + offsetMaxLogLikelihoodToZero);
            renormalized = false;
        } else {
            for (WeightedParticle p : allParticles) {
                // Shifting both fields keeps their sum unchanged. For example, log weights -2 and
                // -5 become 0 and -3, and each scale grows by -2.
                p.logWeight -= offsetMaxLogLikelihoodToZero;
                p.logScale += offsetMaxLogLikelihoodToZero;
            }
            renormalized = true;
        }
        return renormalized;
    }

    public static List<WeightedParticle> concatWithOffMap(WeightedParticle[] particles, WeightedParticle fromOffMap) {
        List<WeightedParticle> particlesList;
        if (particles == null) {
            particlesList = Collections.emptyList();
        } else {
            // Arrays.asList wraps the array without copying it, so the result reads through to the
            // caller's array unless the off-map particle forces a new list.
            particlesList = Arrays.asList(particles);
        }

        if (fromOffMap != null) {
            List<WeightedParticle> srcParticles = Lists.newArrayListWithCapacity(particlesList.size() + 1);
            srcParticles.addAll(particlesList);
            srcParticles.add(fromOffMap);
            particlesList = srcParticles;
        }
        return particlesList;
    }

    public static void checkConsistentScale(Iterable<? extends WeightedParticle> likelihoods) {
        // The first element sets the reference, so an empty iterable fails here. The exact
        // comparison relies on every member receiving the same offsets.
        double scale = ((WeightedParticle) likelihoods.iterator().next()).logScale;
        for (WeightedParticle p : likelihoods) {
            if (scale != p.logScale) {
                throw new IllegalArgumentException(
                        "Your particle state has become inconsistent. All particles should always undergo renormalization"
                                + " in unison, so their IEEE floating point logLikelihoodHistory"
                                + " should always be bit-for-bit identical. "
                                + scale + " != " + p.logScale
                );
            }
        }
    }

    public static WeightedParticle sumParticles(Iterable<WeightedParticle> particles) {
        // Needs a non-empty iterable.
        double scale = particles.iterator().next().logScale;

        checkConsistentScale(particles);

        double offsetMaxLogLikelihoodToZero = maxLogWeight(particles);
        double sumWeight = 0;
        // When every weight is zero the sum stays 0 and the result has weight 0; skipping the loop
        // avoids exp(-∞ - -∞), which is NaN.
        if (Double.NEGATIVE_INFINITY != offsetMaxLogLikelihoodToZero) {
            for (WeightedParticle p : particles) {
                sumWeight += Math.exp(p.getLogWeight() - offsetMaxLogLikelihoodToZero);
            }
        }

        // Log weights -1 and -1 give a maximum of -1 and a sum of 2, so the result's log weight is
        // log 2 - 1.
        WeightedParticle result = new WeightedParticle(sumWeight);
        result.logWeight += offsetMaxLogLikelihoodToZero;
        result.logScale = scale;

        return result;
    }

    public static Iterable<WeightedParticle> systematicResample(
            List<WeightedParticle> particlesIn, final int newNumParticles,
            WeightedParticle[] particlesOut, double nextDouble) {

        // Stays null when resampling fails, and otherwise lists the sources that got no children.
        List<WeightedParticle> lostParticles;
        final int oldNumParticles = particlesIn.size();

        double maxLogLikelihood = maxLogWeight(particlesIn);
        double c = 0;

        // cumulative sum
        final double C[] = new double[oldNumParticles];
        {
            for (int i = 0; i < C.length; i++) {
                // Weights are taken relative to the maximum, so the largest adds exactly 1 and exp
                // cannot overflow.
                double weight = Math.exp(particlesIn.get(i).getLogWeight() - maxLogLikelihood);
                c += weight;
                C[i] = c;
            }
        }

        // ulp(c) serves as an adaptive epsilon for floating point; NaN fails
        // every comparison, so it is checked separately.
        double du = c / newNumParticles;
        // nextDouble is expected to be in [0, 1).
        double u0 = du * nextDouble; // random offset in [0, du)
        // If every weight is zero, the maximum is negative infinity, each exp gets NaN, and c
        // becomes NaN, so this branch fires.
        if (du <= Math.ulp(c) || Double.isNaN(c)) {
            log.error("Resetting - Horrible things have happened because c is "
                    + c + " and du is " + du
                    + " [" + Joiner.on(" | ").join(particlesIn) + "]");
            lostParticles = null;
        } else {

            final int[] resampleFrom = new int[newNumParticles];
            final int[] siblings = new int[oldNumParticles];

            int i = 0;
            // Each pointer U is du past the previous one, and i never moves back, so the pass is
            // linear. With scaled weights 1, 1 and 2, C is 1, 2, 4; for 4 outputs du is 1, and u0
            // = 0.5 picks sources 0, 1, 2, 2.
            for (int m = 0; m < newNumParticles; m++) {
                double U = u0 + m * du;

                while (U >= C[i]) {
                    if (i + 1 >= C.length) {
                        // Stay on the last particle once the cumulative sums run out
                        break;
                    }
                    i++;
                }
                resampleFrom[m] = i;
                siblings[i]++;
            }

            {
                WeightedParticle[] resampledParticles = particlesOut;
                for (int k = 0; k < newNumParticles; k++) {
                    int sourceIndex = resampleFrom[k];
                    // particlesOut must hold at least newNumParticles slots. A source with several
                    // children is called once per child, each time with its full child count.
                    resampledParticles[k] = particlesIn.get(sourceIndex).resample(siblings[sourceIndex]);
                }
            }

            // lostWeight:
            // Figure out which particle numbers lost all their children,
            // returning the particles from particlesIn

            lostParticles = Lists.newArrayList();
            for (i = 0; i < oldNumParticles; i++) {
                // Sources that got no children form the lost weight returned to the caller.
                if (siblings[i] == 0) {
                    lostParticles.add(particlesIn.get(i));
                }
            }
        }
        return lostParticles;
    }

    @Override
    public String toString() {
        return logWeight + " on " + logScale;
    }

    // Particles with their weights scaled so that the largest weight is 1.
    public static final class ParticleSet {
        /**
         * The array is stored as given, not copied.
         */
        public final Particle[] particles;
        public final double[] normalizedWeights;
        private final double offMapProbability;

        public ParticleSet(Particle[] particles, double offMapProbability) {
            this.particles = particles;
            // Weights are fixed when the set is built, scaled so the largest is 1; log weights -1
            // and -3 become 1 and about 0.135.
            this.normalizedWeights = extractLogWeights(particles);
            this.offMapProbability = offMapProbability;
        }

        private static void normalizeLogWeights(double[] values) {
            double maxLogCombinedWeights = Doubles.max(values);
            for (int k = 0; k < values.length; k++) {
                values[k] = Math.exp(values[k] - maxLogCombinedWeights);
            }
        }

        private static double[] extractLogWeights(Particle[] particles) {
            double[] logWeights = new double[particles.length];
            // An empty array skips normalization, since Guava's Doubles.max rejects an empty
            // array.
            if (logWeights.length > 0) {
                for (int k = 0; k < particles.length; k++) {
                    logWeights[k] = particles[k].getLogWeight();
                }
                normalizeLogWeights(logWeights);
            }
            return logWeights;
        }
    }
}
