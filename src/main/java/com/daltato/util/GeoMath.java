package com.daltato.util;

import com.daltato.datarun.model.HomogeneousOrthonormalMatrix2d;
import com.daltato.datarun.model.LatLon;
import com.daltato.datarun.model.Point2d;
import com.daltato.navigation.GridFrame;
import com.daltato.util.stats.MathUtil;

/**
 * Geographic operations in areas without a hard dependency on Android.
 */
public final class GeoMath {

  /**
   * Treats one nautical mile (1852 m) as one arcminute and returns the angle in radians. For
   * example, 1852 m gives pi/10800, about 2.9e-4.
   */
  public static double metersToDegrees(double meters) {
    double nautical_miles = meters / 1852;
    double great_circle_dist = Math.PI * nautical_miles / 180 * 1. / 60;
    return great_circle_dist;
  }

  /**
   * Provides the destination latitude and longitude based on a start, heading, and distance.
   *
   * @param startLatRadians start latitude in radians
   * @param startLonRadians start longitude in radians
   * @param distMeters distance to move from the start lat/lon
   * @param trueCourseRadians the true course heading clockwise relative to true north
   * @return the destination coordinate in latitude and longitude
   */
  public static double[] destinationLatLon(
      double startLatRadians,
      double startLonRadians,
      double distMeters,
      double trueCourseRadians) {
    double angularDistance = metersToDegrees(distMeters);

    // Great-circle destination latitude. All angles are in radians.
    double lat = Math.asin(Math.sin(startLatRadians) * Math.cos(angularDistance)
        + Math.cos(startLatRadians) * Math.sin(angularDistance) * Math.cos(trueCourseRadians));
    double lon;
    // cos(lat) is zero only at a pole. Longitude is undefined there, so the start longitude is
    // kept.
    if (Math.cos(lat) == 0) {
      // Stay put.
      lon = startLonRadians;
    } else {
      // With offsetLatLon's theta = atan2(N, E) - pi/2, east gives -pi/2 and north gives 0.
      // Because of the minus sign, an eastward move increases longitude.
      lon = (startLonRadians
            - Math.asin(Math.sin(trueCourseRadians) * Math.sin(angularDistance) / Math.cos(lat))
            + Math.PI) % (2 * Math.PI) - Math.PI;
    }

    return new double[] { lat, lon };
  }

  /**
   * Same as {@link #destinationLatLon} but takes meters and uses ENU coordinates for direction of
   * movement, translating the lat lons to be at the desired offset.
   */
  public static double[] offsetLatLon(
      double lat,
      double lon,
      double metersEast,
      double metersNorth) {
    // Get the bearing that we should travel in.
    double theta = Math.atan2(metersNorth, metersEast) - Math.PI / 2.0;

    // Get the distance that we should travel.
    double distance = Math.hypot(metersEast, metersNorth);

    // Actually compute result.
    double[] latlon = GeoMath.destinationLatLon(lat, lon, distance, theta);

    // Input and output are in radians. Distance is the straight ENU length, for example 3 m east
    // and 4 m north give 5 m.
    return latlon;
  }

  /**
   * Computes the shortest bearing between two points on the earth relative to true north. This is
   * in radians, in the range [-pi..pi].
   *
   * @param degreesA point a in lat/lons
   * @param degreesB point b in lat/lons
   * @return the shortest bearing between a and b
   */
  public static double bearing(LatLon degreesA, LatLon degreesB) {
    LatLon aRad = toRadians(degreesA);
    LatLon bRad = toRadians(degreesB);

    double deltaLon = bRad.lon - aRad.lon;
    double y = Math.sin(deltaLon) * Math.cos(bRad.lat);
    double x = Math.cos(aRad.lat) * Math.sin(bRad.lat)
        - Math.sin(aRad.lat) * Math.cos(bRad.lat) * Math.cos(deltaLon);
    // atan2 gives [-pi, pi], with 0 at north and positive toward the east.
    return Math.atan2(y, x);
  }

  /**
   * Provides a {@link GridFrame} which translates the top left bounding latlon to the origin and has
   * the appropriate orientation such that translating/scaling/rotating the raw floor plan lines up
   * correctly with the correct lat lon.
   */
  public static GridFrame gridFrameFor(LatLon topLeftLatLon, LatLon bottomRightLatLon,
      int pixelWidth, int pixelHeight) {
    // Bearing provides a heading relative to true north.
    double latLonBearing = bearing(topLeftLatLon, bottomRightLatLon);

    // The bearing of the corner points in pixel units, relative to the x axis.
    double hypotBearing = Math.PI / 2.0 - Math.atan2(-pixelHeight, pixelWidth);

    // When we rotate by the difference of these two angles, we'll get the expected value.
    double rotation = MathUtil.wrapAngle(latLonBearing - hypotBearing);

    // We know translate and scale are 0 and 1 respectively.
    HomogeneousOrthonormalMatrix2d transform = new HomogeneousOrthonormalMatrix2d(
        new Point2d(0, 0), 1, true);
    // Pixel y grows downward, hence -pixelHeight. For a square image, hypotBearing is pi/2 -
    // (-pi/4) = 3pi/4, that is, toward the southeast.
    transform.orientationX = rotation;

    return GridFrame.fromTransform(transform);
  }

  /**
   * Translates a local ENU into a global lat,lon coordinate.
   *
   * @param latLon The latlon near to the localOrigin.
   * @param enuCoordinate The coordinate of the pointToFind in the same frame as the latLon.
   *
   * @return latLon of the pointToFind.
   */
  public static LatLon latLonFromLocal(LatLon latLon,
      GridFrame.LocalPoint enuCoordinate) {
    // Expects x to be meters east and y meters north. Degrees go in and degrees come out.
    double[] result = GeoMath.offsetLatLon(
        GeoMath.degToRad(latLon.lat),
        GeoMath.degToRad(latLon.lon),
        enuCoordinate.x,
        enuCoordinate.y);

    return new LatLon(radToDeg(result[0]), radToDeg(result[1]));
  }

  private static double radToDeg(double radians) {
    return 180 * radians / Math.PI;
  }

  private static double degToRad(double degrees) {
    return Math.PI * degrees / 180;
  }

  private static LatLon toRadians(LatLon degrees) {
    return new LatLon(degToRad(degrees.lat), degToRad(degrees.lon));
  }
}
