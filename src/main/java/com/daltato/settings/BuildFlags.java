/*
 * Static flags shared across the program. featureModes starts with all three modes, and the set
 * itself stays mutable even though its reference is final.
 */
package com.daltato.settings;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 Hold global mutable program state.
 */
public class BuildFlags {
  public static boolean loggingEnabled = true;

  public static enum FeatureMode { DEVELOPER, MAPPING, LOGIN }
  public static final Set<FeatureMode> featureModes = Sets.newHashSet(
      FeatureMode.DEVELOPER,
      FeatureMode.MAPPING, FeatureMode.LOGIN);

  private BuildFlags() { }

}
