package com.daltato.localizer;

import com.daltato.interp.CellProbability;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.rssi.RssiCell;
import com.daltato.rssi.RssiRegion;
import com.daltato.geo.fixedpoint.RssiMapCell;
import com.daltato.datarun.model.Point2d;
import com.daltato.stats.ObservationStats;
import com.daltato.particle.Particle;
import com.daltato.settings.Parameters;
import com.daltato.util.AccessPoint;
import com.daltato.util.stats.MathUtil;
import com.daltato.util.stats.MathUtil.MomentAccumulator;
import com.daltato.util.stats.NormalMath;

/**
 * Scores wifi scans against per-floor RSSI maps as log likelihoods. Each access point is weighted
 * by confidenceFactor times its independence power.
 */
public class WifiLikelihood {

  private final double confidenceFactor;

  /**
   * Scratch objects are reused on every call, so one instance must not be used from several
   * threads at once.
   */
  private final Point2d location = new Point2d(Double.NaN, Double.NaN);
  private final RssiMapCell scratchCell = new RssiMapCell(Double.NaN, Double.NaN);

  public WifiLikelihood(Parameters parameters) {
    this.confidenceFactor = parameters.getDouble("confidence_factor");
  }

  /**
   * Returns negative infinity when the particle's floor has no RSSI data and 0 when its map is
   * empty. Otherwise globalPriorProbabilities must be non-null and indexed like
   * wifiMeasurement.entries.
   */
  public double particleLogLikelihood(Particle particleLocation, double[] globalPriorProbabilities, IndependentWifiScans wifiMeasurement) {
    double logLikelihood = Double.NaN;

    RssiRegion localizerRssiMap = particleLocation.getFloor().getRssiData();

    if (localizerRssiMap == null) {// floor is not on map, therefore its
      // probability is 0
      logLikelihood = Double.NEGATIVE_INFINITY;
    } else if (localizerRssiMap.isEmpty2()) {
      // no information, equivalent to measurement probability of 1
      logLikelihood = 0;
    } else {

      // rssiCells is indexed like wifiMeasurement.entries. A null cell means there is no
      // fingerprint for that access point.
      RssiRegion.Measurement data = localizerRssiMap.measure(wifiMeasurement);

      location.x = particleLocation.positionX;
      location.y = particleLocation.positionY;
      
      // The particle's gain is subtracted from each measured dBm before it is compared with the
      // map.
      double dbmOffset = particleLocation.gain;
      logLikelihood = measurementLogLikelihood(wifiMeasurement, data.rssiCells, globalPriorProbabilities, location, dbmOffset);
    }

    return logLikelihood;
  }

  public double priorLogLikelihood(double[] globalPriorProbabilities, IndependentWifiScans wifi) {
    double logLikelihood = 0;
    // Each access point adds log(prior) * confidenceFactor * independencePower. For example, prior
    // 0.1, factor 1 and power 0.5 give about -1.15.
    if (globalPriorProbabilities == null) {
      // default prior is zero log probabilities, all APs equally probable
      logLikelihood = 0;
    } else {
      for (int i = 0; i < wifi.entries.size(); i++) {
        double independence = confidenceFactor * wifi.independencePowers[i];
        double priorProbability = globalPriorProbabilities[i];
        logLikelihood += Math.log(priorProbability) * independence;
      }
    }

    return logLikelihood;
  }

  /**
   * Computes the measurement log likelihood of a wifiMeasurement as the sum of
   * the weighted log likelihoods of its access points.
   */
  private double measurementLogLikelihood(IndependentWifiScans wifi,
      RssiCell[] mapFiles, double[] globalPriorProbabilities, Point2d location, double dbmOffset) {

    double logLikelihood = 0;
    for (int i = 0; i < wifi.entries.size(); i++) {
      AccessPoint measurement = wifi.entries.get(i);
      RssiCell fingerprint = mapFiles[i];
      double independence = confidenceFactor * wifi.independencePowers[i];
      double priorProbability = globalPriorProbabilities[i];

      // A fingerprint counts only if it evaluates at the location with positive certainty.
      // Otherwise the prior is used alone.
      if (fingerprint != null && fingerprint.evaluate(location, scratchCell)
          && (scratchCell.cellCertainty > 0)) {

        double cellCertainty = scratchCell.cellCertainty; // [0,1]
        double cellUncertainty = 1 - scratchCell.cellCertainty; // [0,1]

        // A certainty above 1 would give the prior a negative mixing weight.
        if (scratchCell.cellCertainty > 1) {
          throw new AssertionError("Invalid data in map cell. TODO(mkrause) this test should take"
              + " place at load time, rather than now. Or maybe at buildmap time...");

        }

        // For example, certainty 0.8, cell probability 0.05 and prior 0.01 mix to 0.8*0.05 +
        // 0.2*0.01 = 0.042.
        double cellProbability = CellProbability.cellProbability(scratchCell.rayleighModeDbm,
            measurement.signalDbm - dbmOffset);

        // mix the cell probability with the prior so that an uncertain cell
        // falls back to the prior
        double probability = cellCertainty * cellProbability + (cellUncertainty) * priorProbability;
        logLikelihood += Math.log(probability) * independence;

      } else {
        // no usable fingerprint, fall back to the prior probability
        logLikelihood += Math.log(priorProbability) * independence;
      }
    }

    return logLikelihood;
  }

  /**
   * Computes, for each measured access point, the probability of its 1 dBm bin
   * under a Gaussian fitted to the global dBm moments.
   * 
   * @return the bin probabilities, or null if there is no global information
   */
  static public double[] gaussianBinProbabilities(MomentAccumulator globalDbm,
      IndependentWifiScans wifiMeasurement) {

    // With zero total weight there are no moments to fit, so callers receive null.
    if (globalDbm.totalWeight() == 0) {
      // no information
      return null;
    } else {
      double globalMeanDbm = globalDbm.mean();
      double globalDbmSigma = Math.sqrt(globalDbm.unbiasedVariance());
      double[] result = new double[wifiMeasurement.entries.size()];

      for (int i = 0; i < result.length; i++) {
        AccessPoint measured = wifiMeasurement.entries.get(i);
        // This is the mass of the 1 dBm bin centred on the reading. For example, -70 dBm covers
        // -70.5 to -69.5.
        double measuredDbmMin = measured.signalDbm - 0.5;
        double measuredDbmMax = measured.signalDbm + 0.5;
        double probability = NormalMath.normalCdf((measuredDbmMax - globalMeanDbm) / globalDbmSigma)
            - NormalMath.normalCdf((measuredDbmMin - globalMeanDbm) / globalDbmSigma);
        result[i] = probability;
      }

      return result;
    }
  }

  /**
   * Combines the global dBm statistics of all non-empty RSSI maps.
   */
  static public MomentAccumulator combinedGlobalDbm(Iterable<RssiRegion> rssiMaps) {
    ObservationStats combinedPriorObservations = new ObservationStats();
    // Only non-empty maps contribute moments.
    for (RssiRegion w : rssiMaps) {
      if (!w.isEmpty2()) {
        combinedPriorObservations = MathUtil.addMoments(combinedPriorObservations, w.getGlobalStats().toCentralMoments());
      }
    }
    MomentAccumulator result = new MomentAccumulator().copyFrom(combinedPriorObservations);
    return result;
  }
}
