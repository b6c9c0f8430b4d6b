/*
 * Extends the motion tagger so that every access-point reading placed on the path is also fed into
 * a SlamState, whose view serves as the map. Copies duplicate both the inherited histories and the
 * state.
 */
package com.daltato.interp;

import com.daltato.navigation.BoundingBox;
import com.daltato.floor2.FloorInitialization.SlamInitialization;
import com.daltato.rssi.RssiRegion;
import com.daltato.geo.fixedpoint.SurveyPoint;

/**
 * Wraps SlamState, feeding it the WiFi observations tagged by motion updates.
 */
public final class SlamEstimator extends MotionUpdater {
  private final SlamState state = new SlamState();

  public SlamEstimator() {
    super();
  }

  public SlamEstimator(SlamEstimator copyFrom) {
    super(copyFrom);
    state.copyFrom(copyFrom.state);
  }

  @Override
  protected void addToHistory(long mac, SurveyPoint surveyPoint) {
    super.addToHistory(mac, surveyPoint);
    state.addObservation(mac, surveyPoint);
  }

  public void initialize(SlamInitialization slamWifiSnapshot, BoundingBox bounds) {
    // Only a snapshot with a SLAM config completes; otherwise the state is initialized from bounds
    // and slamMap, and the call then throws.
    if (!slamWifiSnapshot.hasSlamConfig()) {
      state.initialize(bounds, slamWifiSnapshot.slamMap);
      throw new UnsupportedOperationException("This is no longer supported as of EXPERIMENTAL: Fast-initialization mode");
    } else {
      state.copyFrom(slamWifiSnapshot.slamConfig);
    }
  }

  public RssiRegion getMap() {
    return state.view;
  }

}
