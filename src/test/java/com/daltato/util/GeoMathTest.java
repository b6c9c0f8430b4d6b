package com.daltato.util;

import static org.junit.Assert.assertEquals;

import com.daltato.datarun.model.LatLon;
import com.daltato.navigation.GridFrame;

import org.junit.Test;

public class GeoMathTest {
  private static final double ARCMINUTE = 1 / 60.0;

  @Test
  public void localMetersBecomeLatLon() {
    // North-up floorplan: its top-left to bottom-right corner runs south-east, as the pixels do.
    LatLon topLeft = new LatLon(0.01, 0);
    GridFrame frame = GeoMath.gridFrameFor(topLeft, new LatLon(0, 0.01), 100, 100);
    assertEquals(0, frame.transform.orientationX, 1e-6);
    // Turned a quarter: the same diagonal runs south-west.
    assertEquals(Math.PI / 2,
        GeoMath.gridFrameFor(new LatLon(0.01, 0.01), new LatLon(0, 0), 100, 100).transform.orientationX, 1e-6);

    // One nautical mile is one arcminute: north raises latitude, east raises longitude.
    LatLon north = GeoMath.latLonFromLocal(topLeft, frame.new LocalPoint(0, 1852));
    assertEquals(0.01 + ARCMINUTE, north.lat, 1e-9);
    assertEquals(0, north.lon, 1e-9);
    LatLon east = GeoMath.latLonFromLocal(new LatLon(0, 0), frame.new LocalPoint(1852, 0));
    assertEquals(0, east.lat, 1e-9);
    assertEquals(ARCMINUTE, east.lon, 1e-9);
  }
}
