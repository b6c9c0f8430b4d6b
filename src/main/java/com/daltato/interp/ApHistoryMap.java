/*
 * Keeps a growing list of SurveyPoint observations for each MAC key. addObservation creates a
 * MAC's list on its first sighting and then appends to it, and copy builds a new map from each
 * list's own copy().
 */
package com.daltato.interp;

import com.google.common.collect.Maps;
import com.daltato.geo.fixedpoint.SurveyPoint;
import com.daltato.util.SharedHistoryList;

import java.util.HashMap;
import java.util.Map;

public class ApHistoryMap {
  private final HashMap<Long, SharedHistoryList<SurveyPoint>> historyByMac = Maps.newHashMap();

  public ApHistoryMap copy() {
    ApHistoryMap result = new ApHistoryMap();
    for (Map.Entry<Long, SharedHistoryList<SurveyPoint>> singleApHistory : historyByMac.entrySet()) {
      result.historyByMac.put(singleApHistory.getKey(), singleApHistory.getValue().copy());
    }
    return result;
  }


  public void addObservation(long mac, SurveyPoint surveyPoint) {
    if (!historyByMac.containsKey(mac)) {
      historyByMac.put(mac, SharedHistoryList.<SurveyPoint> create());
    }
    historyByMac.get(mac).add(surveyPoint);
  }

}
