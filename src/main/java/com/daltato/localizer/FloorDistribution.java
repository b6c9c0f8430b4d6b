/*
 * Sums normalized particle weights per floor, keyed by each particle's floor description. Callers
 * can then ask for the heaviest floor or the share of weight on a floor. fromLocalizerState is the
 * only way to build an instance and fills both the map and the total.
 */
package com.daltato.localizer;

import com.google.common.collect.Maps;
import com.daltato.floor2.StaticFloorEnvironment;
import com.daltato.particle.Particle;
import com.daltato.particle.WeightedParticle.ParticleSet;

import java.util.Map;

public class FloorDistribution {
    private double totalWeight;
    private Map<String, Double> floorWeights;

    private FloorDistribution() {
    }

    private void addWeight(String floor, double weight) {
        Double cur = floorWeights.get(floor);
        double newValue = weight + ((cur == null) ? 0.0 : cur);
        floorWeights.put(floor, newValue);
    }

    public static FloorDistribution fromLocalizerState(ParticleSet particleSet) {
        Particle[] particles = particleSet.particles;
        double[] weights = particleSet.normalizedWeights;
        FloorDistribution result = new FloorDistribution();
        result.floorWeights = Maps.newHashMap();
        result.totalWeight = 0.0;

        // i walks the weights array in step with the particles, so weights must be at least as
        // long as particles or the loop throws.
        int i = 0;
        for (Particle particle : particles) {
            String key = particle.getFloor().describe();
            result.addWeight(key, weights[i]);
            result.totalWeight += weights[i];
            i++;
        }
        return result;
    }

    public String mostLikelyFloor() {
        double bestWeight = Double.NEGATIVE_INFINITY;
        // The off-map floor's description is returned when no particle was counted. Otherwise the
        // strict comparison keeps the first entry met in hash order on a tie.
        String bestFloor = StaticFloorEnvironment.offMap.describe();
        for (Map.Entry<String, Double> entry : floorWeights.entrySet()) {
            if (bestFloor == null || entry.getValue() > bestWeight) {
                bestWeight = entry.getValue();
                bestFloor = entry.getKey();
            }
        }
        return bestFloor;
    }

    public double floorProbability(String floorKey) {
        // A floorKey with no recorded weight unboxes null and throws NullPointerException. For
        // example, 0.3 of a total weight of 1.0 gives 0.3.
        return floorWeights.get(floorKey) / totalWeight;
    }
}
