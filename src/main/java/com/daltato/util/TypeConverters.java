/*
 * Converts a set of localizer types to the strings their toString gives, as a set or a list.
 */
package com.daltato.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.daltato.datarun.config.LocalizerType;

import java.util.List;
import java.util.Set;

/** Provides useful helpers to convert the type of collections and sequences. */
public class TypeConverters {

  public static Set<String> toStringSet(Set<LocalizerType> types) {
    Set<String> strTypes = Sets.newHashSet();
    for (LocalizerType t : types) {
      // Types with equal string forms collapse into one entry.
      strTypes.add(t.toString());
    }
    return strTypes;
  }

  public static List<String> toStringList(Set<LocalizerType> types) {
    Set<String> strTypes = toStringSet(types);
    // The list follows the hash set's iteration order, so its order is not defined.
    return Lists.newArrayList(strTypes);
  }
}
