/*
 * Turns a weighted particle set into one pose estimate and a search radius. update keeps only
 * particles on the chosen floor and takes their weighted mean position, heading and gain. It
 * smooths the position against the previous estimate with a velocity model and measures the
 * weighted spread around the result. exportEstimate copies the estimate out, and updateRadius
 * turns the spread and the floor probability into a time-averaged radius. update must run before
 * updateRadius for the spread to match the current particles. reset drops only the estimate.
 */
package com.daltato.localizer;

import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.pose.PoseEstimate;
import com.daltato.navigation.BoundingBox;
import com.daltato.navigation.GridFrame;
import com.daltato.particle.Particle;
import com.daltato.particle.WeightedParticle.ParticleSet;
import com.daltato.util.Clock;
import com.daltato.util.stats.MathUtil;
import com.daltato.util.stats.NormalMath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Estimates the pose from the weighted mean of the particles on the best
 * floor and a search radius from the spread of their positions.
 */
public class ModeEstimator {
    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Weighted root-mean-square distance of on-floor particles from the smoothed position; set by
     * update, read by updateRadius.
     */
    public double positionSpread = 0;
    /**
     * Exponential moving average of computed radii; 0 marks that no radius has been computed yet.
     */
    public double searchRadius = 0;
    private PoseEstimate lastEstimate;
    /**
     * Time of the last accepted update, used to derive dt for smoothing.
     */
    private long lastTimestampNanos;

    // velocity of the smoothed position
    private double velocityX = 0;
    /**
     * Velocity is in distance per step, not per second: smoothMotion adds it straight to the
     * position.
     */
    private double velocityY = 0;

    /**
     * Updates the estimate from the weighted particles on the given floor.
     */
    public void update(ParticleSet particleSet, long timestampNanos, String bestFloorKey) {
        Particle[] particles = particleSet.particles;
        double[] weights = particleSet.normalizedWeights;
        final ParticleAccumulator target = accumulateParticles(weights, particles, bestFloorKey);

        // At most Math.ulp(1.0), about 2.2e-16, covers no particles on the floor. The means would
        // otherwise divide by zero, so the previous estimate, timestamp and spread are kept.
        if (Double.isNaN(target.sumWeight) || target.sumWeight <= Math.ulp(1.0)) {
            // Most recent weights processed were entirely invalid.
            return;
        }

        if (lastEstimate == null) {
            // first estimate: no smoothing.
            lastEstimate = target.toEstimate();
        } else {
            // dt is in seconds, so stamps 50,000,000 ns apart give 0.05.
            double dt = (timestampNanos - lastTimestampNanos) * 1e-9;
            Point2d smoothed = smoothMotion(target.meanPosition(), dt);
            // Heading and gain keep their unsmoothed weighted means; only the position is replaced
            // by the smoothed one.
            lastEstimate = target.toEstimate();
            lastEstimate.userPosition = smoothed;
        }

        // toEstimate leaves the floor unset, so it is filled here for both branches.
        lastEstimate.floorId = bestFloorKey;

        // Spread is measured around the smoothed position, not the raw mean, so lag from smoothing
        // widens it.
        positionSpread = weightedSpread(
                particles,
                weights,
                lastEstimate.userPosition.x,
                lastEstimate.userPosition.y,
                bestFloorKey
        );
        lastTimestampNanos = timestampNanos;
    }

    /**
     * Copies the current best estimate into result.
     */
    public void exportEstimate(PoseEstimate result) {
        // Without an estimate, result keeps whatever it already held.
        if (lastEstimate == null) {
            log.warn("ModeEstimator chose not to provide a best estimate. For this to happen you have to have either recently called ParticleModeEstimator#resetPoseEstimate or just started the ModeEstimator, and then haven't had valid particle weights since.");
        } else {
            result.floorId = lastEstimate.floorId;
            result.gainDbm = lastEstimate.gainDbm;
            // The position object is shared with the stored estimate, not copied.
            result.userPosition = lastEstimate.userPosition;
            result.userHeading = lastEstimate.userHeading;
        }
    }

    /**
     * The search radius is a spread relative to confidence on the current
     * floor, smoothed by an exponential moving average.
     */
    public double updateRadius(PlanogramData floorplan, double onFloorProbability) {
        // positionSpread comes from the last update that passed the weight check.
        final double newRadius = computeRadius(positionSpread, floorplan, onFloorProbability);

        // time for half-life to be reached
        final double HALF_LIFE_SEC = 5 * 60;
        // The EMA counts estimates, which are published once per loop step. searchRadius starts
        // at 0, so the first update takes the new radius whole; reset() leaves it alone.
        final double EMA_ALPHA = searchRadius == 0 ? 1
                : MathUtil.emaAlphaFor(HALF_LIFE_SEC * 1e9 / Clock.maxDelayNanos);
        searchRadius = MathUtil.updateEma(searchRadius, newRadius, EMA_ALPHA);

        return searchRadius;
    }

    private static double computeRadius(double sigma, PlanogramData floorplan, double onFloorProbability) {
        final double result;
        final double MIN_CONFIDENCE = 0.8;
        final double MIN_RADIUS = 1.5;

        // Without a floorplan the radius is the 1.5 minimum.
        if (floorplan == null) {
            result = MIN_RADIUS;
        } else {
            final BoundingBox floorplanFrame = GridFrame.fromTransformAndSize(
                    floorplan.transform,
                    floorplan.image.width,
                    floorplan.image.height).getBounds();
            // Half the larger side of the floorplan bounds caps the radius, so a 40 by 30
            // floorplan gives 20.
            final double floorplanRadius = Math.max(
                    floorplanFrame.getWidth(),
                    floorplanFrame.getHeight()) / 2;

            // Below 0.8 confidence of being on this floor, the whole floorplan is searched.
            if (onFloorProbability < MIN_CONFIDENCE) {
                result = floorplanRadius;
            } else {
                // (0.8/p + 1)/2 is the quantile for a two-sided interval holding 0.8/p of a
                // normal. With p = 1 it is the 0.9 quantile, about 1.28, so a sigma of 2 gives
                // 2.56. As p falls toward 0.8 the factor grows and the floorplan cap takes over.
                final double to95percent = NormalMath.normalQuantile((MIN_CONFIDENCE / onFloorProbability + 1) / 2);
                double resultWithoutBounding = sigma * to95percent;
                if (resultWithoutBounding < MIN_RADIUS) {
                    result = MIN_RADIUS;
                } else if (resultWithoutBounding > floorplanRadius) {
                    result = floorplanRadius;
                } else {
                    result = resultWithoutBounding;
                }
            }
        }
        return result;
    }

    public void reset() {
        // Velocity, searchRadius, positionSpread and lastTimestampNanos stay. The next valid
        // update then takes the raw mean, and later smoothing starts from the old velocity.
        lastEstimate = null;
    }

    private Point2d smoothMotion(Point2d nextEstimate, double dt) {
        PoseEstimate lastEstimate = this.lastEstimate;
        Point2d current = lastEstimate.userPosition;
        // A non-finite target, a dt of at most half a nanosecond, or an unmoved target zeroes the
        // velocity and returns the current position unchanged.
        if (Double.isInfinite(nextEstimate.x) || Double.isInfinite(nextEstimate.y) || Double.isNaN(nextEstimate.x) || Double.isNaN(nextEstimate.y) || dt <= 5e-10 || nextEstimate.deepEquals(current)) {
            this.velocityX = 0;
            this.velocityY = 0;
        } else {

            // limit jump size based on blue dot radius
            double blueDotRadius = 1.5;

            // deceleration applied to the current velocity
            double maxHumanSpeed = 14;

            double currentSpeed = Math.hypot(velocityX, velocityY);
            double targetX = nextEstimate.x;
            double targetY = nextEstimate.y;
            double currentX = current.x;
            double currentY = current.y;
            double dX = targetX - currentX;
            double dY = targetY - currentY;
            double dist = Math.hypot(dX, dY);

            // Braking takes maxHumanSpeed*dt off the speed along its direction: speed 1 with dt
            // 0.05 drops by 0.7 to 0.3. A speed at or below that amount is zeroed instead of
            // reversing.
            if (currentSpeed > maxHumanSpeed * dt) {
                // brake the current velocity
                double currentDirX = velocityX / currentSpeed;
                double currentDirY = velocityY / currentSpeed;
                velocityX -= maxHumanSpeed * currentDirX * dt;
                velocityY -= maxHumanSpeed * currentDirY * dt;
            } else {
                // too slow to brake: stop
                velocityX = 0;
                velocityY = 0;
            }

            // accelerate towards target, harder the farther away it is
            double blueDotAcceleration = 2 * dist / Math.pow(blueDotRadius, 2);
            double targetDirX = dX / dist;
            double targetDirY = dY / dist;
            velocityX += targetDirX * blueDotAcceleration * dt;
            velocityY += targetDirY * blueDotAcceleration * dt;
            // don't overshoot the target
            if (Math.hypot(velocityX, velocityY) > dist) {
                velocityX = dX;
                velocityY = dY;
            }

            // update position
            double newX = current.x + velocityX;
            double newY = current.y + velocityY;
            // A new point is built so the previous estimate's position object is left unchanged.
            current = new Point2d(newX, newY);

        }
        return current;
    }

    /**
     * Running weighted sums over the particles of one floor. The means divide by sumWeight, so
     * callers must first check it is positive, as update does.
     */
    private static class ParticleAccumulator {
        private double sumX;
        private double sumY;
        private double sumCos;
        private double sumSin;
        private double sumSpeed;
        private double sumWeight;

        private void add(Particle particle, double weight) {
            sumX += particle.positionX * weight;
            sumY += particle.positionY * weight;
            // Headings are averaged as unit vectors so they wrap: headings just below π and just
            // above −π average to π, not 0.
            sumCos += Math.cos(particle.heading) * weight;
            sumSin += Math.sin(particle.heading) * weight;
            sumSpeed += particle.gain * weight;
            sumWeight += weight;
        }

        private double meanSpeed() {
            return sumSpeed / sumWeight;
        }

        private Point2d meanPosition() {
            return new Point2d(
                    sumX / sumWeight,
                    sumY / sumWeight);
        }

        private double meanHeading() {
            // The weights cancel inside atan2, so no division by sumWeight is needed; the result
            // lies in (−π, π].
            return Math.atan2(sumSin, sumCos);
        }

        private PoseEstimate toEstimate() {
            PoseEstimate result = new PoseEstimate();
            result.gainDbm = meanSpeed();
            result.userHeading = meanHeading();
            result.userPosition = meanPosition();
            return result;
        }

    }

    /**
     * Normalizes by the on-floor weight only. For example, two equal-weight particles at distances
     * 1 and 3 give sqrt((1+9)/2), about 2.24.
     */
    private static double weightedSpread(Particle[] particles, double[] weights, double meanX, double meanY, String floorId) {
        double sumVar = 0, totalWeight = 0;
        for (int k = 0; k < particles.length; k++) {
            if (particles[k].getFloor().describe().equals(floorId)) {
                double dx = particles[k].positionX - meanX;
                double dy = particles[k].positionY - meanY;
                sumVar += (dx * dx + dy * dy) * weights[k];
                totalWeight += weights[k];
            }
        }
        return Math.sqrt(sumVar / totalWeight);
    }

    /**
     * Floors are matched by the same describe() string that FloorDistribution sums weights under.
     */
    private static ParticleAccumulator accumulateParticles(double[] weights, Particle[] particles, String floorId) {
        ParticleAccumulator result = new ParticleAccumulator();
        for (int k = 0; k < particles.length; k++) {
            Particle p = particles[k];
            double w = weights[k];
            if (p.getFloor().describe().equals(floorId)) {
                result.add(p, w);
            }
        }
        return result;
    }
}
