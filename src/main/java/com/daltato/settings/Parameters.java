/*
 * Holds string-valued settings in an unmodifiable sorted map built only from hard-coded defaults.
 * create() builds the map and checks it with validate(). Each typed getter then reads the string
 * and parses it again on every call, so a bad or absent value fails at the getter.
 */
package com.daltato.settings;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.daltato.datarun.config.LocalizerType;
import com.daltato.datarun.config.ObservationMode;
import com.daltato.datarun.config.MotionModelType;
import com.daltato.motion.PedomCompassDrift;

/**
 Simple wrapper around a map of parameters with known default values. Type conversion
 exceptions will be raised accordingly.
 *
 */
public class Parameters {
  private final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   Parameters that must be defined. See usage in validate().
   */
  public static final Iterable<String> requiredParameterNames =
      ImmutableList.of(
          LocalizerType.class.getSimpleName(),
          "num_particles"
      );
  /**
   * Keys are kept in alphabetical order, which also fixes the line order of toString.
   */
  private final SortedMap<String, String> parameters;

  private Parameters() {
    // The map is wrapped before validate runs, so no entry can change after construction.
    this.parameters = Collections.unmodifiableSortedMap(defaultParameters());
    validate();
  }

  public static Parameters create() {
    return new Parameters();
  }

  /**
   * Enum-typed settings use the enum class's simple name as their key. Double.toString values keep
   * full precision, e.g. "0.48999999999999994".
   */
  private static TreeMap<String, String> defaultParameters() {
    final TreeMap<String, String> map = Maps.newTreeMap();
    map.put(MotionModelType.class.getSimpleName(), MotionModelType.STRAIGHTLINE.toString());
    map.put(ObservationMode.class.getSimpleName(), ObservationMode.OBSERVATION_ONLY.toString());
    map.put("cell_size", "2.0");
    map.put("confidence_factor", "0.35");
    map.put("convergence_db_eps_digits", "-6");
    map.put("enable_userpos_constraints", "false");
    map.put("evidence_decay_length", "6.6");
    map.put(LocalizerType.class.getSimpleName(), LocalizerType.MULTIPHONE_PEDOM.toString());
    map.put("multiphone_dbm_max_step_size_per_second", "2.5");  // dbm/second
    map.put("multiphone_dbm_search_width", "15"); // in +/- dbm
    map.put("num_auxiliary_particles", "3");
    map.put("num_particles", "500");
    map.put("pedomcompass_compass_uniform_weight", "0.7");
    map.put("pedomcompass_motion_notwalking_variance_per_second", Double.toString(0.48999999999999994));
    map.put("pedomcompass_motion_walk_more", "12.5");
    map.put("time_between_locations", "10.0");
    map.put("time2d_motion_variance_per_second", Double.toString(5.));
    map.put("timeheading_average_change_direction_rate", "0.3");
    map.put("timeheading_motion_notwalking_variance_per_second", Double.toString(0.24300000000000002));
    map.put("timeheading_walk_mult", "4.0");
    map.put("use_measurement_independence", "false");
    map.put("user_touch_circular_error_probable", "0.04");
    map.put("wifi_history_timespan", "10.0"); // in seconds
    return map;
  }

  /**
   Ensures that if you tried to set a parameter that doesn't make sense, or failed to set a
   parameter that doesn't work without a default, an exception will be raised

   @raise AssertionError halt runtime if validation fails.
   */
  private void validate() {
    final Iterable<String> requiredParameters = requiredParameterNames;
    final Set<String> specified = parameters.keySet();
    final SortedSet<String> required = Sets.newTreeSet(requiredParameters);
    Collection<String> missing = new TreeSet<>(required);
    // missing is the required names minus the keys present. With the defaults it is empty, because
    // both "LocalizerType" and "num_particles" are set.
    missing.removeAll(specified);
    if (missing.size() != 0) {
      final StringBuilder errorMessage = new StringBuilder();
      final String requiredStr = Joiner.on(", ").join(required);
      final String missingStr = Joiner.on(", ").join(missing);
      errorMessage.append("error: all of the following parameters must be defined: ")
          .append(requiredStr);
      errorMessage.append("error: missing parameters: ").append(missingStr);
      throw new AssertionError(errorMessage);
    }
    if (parameters.containsKey("margin")) {
      throw new UnsupportedOperationException("Parameter 'margin' is no longer supported. It was" +
          " never in Params.defaultParameters anyway. Setting the margin manually has been " +
          "officially obsoleted, sorry.");
    }
  }

  private boolean getBoolean(String key) {
    final boolean b;
    final String lowerB = parameters.get(key);
    // Compares after trimming and lowercasing, so " TRUE " reads as true. Any other text, such as
    // "yes", throws IllegalArgumentException, and an absent key throws NullPointerException.
    if (lowerB.trim().toLowerCase().equals("true")) {
      b = true;
    } else if (lowerB.trim().toLowerCase().equals("false")) {
      b = false;
    } else {
      throw new IllegalArgumentException("\"We should be consistent with our treatment of " +
          "[booleans]\" --rvale");
    }
    return b;
  }

  public double getDouble(final String key) {
    // Throws NumberFormatException for non-numeric text and NullPointerException for an absent
    // key.
    return Double.parseDouble(parameters.get(key));
  }

  public LocalizerType getModelType() {
    // Uppercasing lets a lowercase stored name match an enum constant; an unknown name throws
    // IllegalArgumentException.
    return LocalizerType.valueOf(parameters.get(LocalizerType.class.getSimpleName()).toUpperCase());
  }

  public int getNumParticles() {
    // Rounds up first, so "2.1" gives 3 and "0.5" gives 1. Only a result of 0 or less is rejected.
    final int result = Math.round((float) Math.ceil(getDouble("num_particles")));
    if (result <= 0) {
      throw new UnsupportedOperationException("num_particles must be a positive number!!");
    }
    return result;
  }

  public long getWifiHistoryTimespanNanos() {
    // Converts seconds to nanoseconds, rounding up; the default "10.0" gives 10,000,000,000.
    return Math.round(Math.ceil(1e9 * getDouble("wifi_history_timespan")));
  }

  public long getNumAuxiliaryParticles() {
    // Rounds to the nearest value, so "0.4" gives 0 and is rejected, while "3" gives 3.
    final long result = Math.round(getDouble("num_auxiliary_particles"));
    if (result <= 0) {
      throw new UnsupportedOperationException("num_auxiliary_particles must be a positive number!!");
    }
    return result;
  }

  public PedomCompassDrift.BoundedWalk getMultiphoneDbmParams() {
    final PedomCompassDrift.BoundedWalk result = new PedomCompassDrift.BoundedWalk();
    result.gain = getDouble("multiphone_dbm_max_step_size_per_second");
    result.bound = getDouble("multiphone_dbm_search_width");
    return result;
  }

  public double getUserTouchSigma() {
    // With the default 0.04, this gives about 0.0593.
    return Double.parseDouble(parameters.get("user_touch_circular_error_probable")) / 0.674489750196082;
  }

  public boolean useMeasurementIndependence() {
    return getBoolean("use_measurement_independence");
  }

  public boolean enableUserposConstraints() {
    return getBoolean("enable_userpos_constraints");
  }

  public boolean isSlamModel() {
    // Tests the raw stored string with a case-sensitive prefix, without the uppercasing that
    // getModelType applies.
    return parameters.get(LocalizerType.class.getSimpleName()).startsWith("SLAM_");
  }

  @Override
  public String toString() {
    // Writes one "key = value" line per entry, in key order.
    return Joiner.on("\n").withKeyValueSeparator(" = ").join(parameters);
  }

}
