/*
 * Round-trips generated model structs through ThriftFiles. roundTrip writes a struct to a fresh
 * temporary file and reads it back into an empty instance of the same type, and the tests compare
 * the two with the structs' own equals. One test covers nested structs (a floorplan with image
 * metadata, transform and corner coordinates, and a pose estimate); the other checks that the run
 * kind enum survives by value.
 */
package com.daltato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.daltato.datarun.model.DataRunMetadata;
import com.daltato.datarun.model.HomogeneousOrthonormalMatrix2d;
import com.daltato.datarun.model.ImageMetadata;
import com.daltato.datarun.model.LatLon;
import com.daltato.datarun.model.MapKind;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.pose.PoseEstimate;

import java.io.File;

import org.apache.thrift.TBase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Model structs written to a file by ThriftFiles and read back, as the map store does. */
public class ThriftFilesTest {
  /**
   * Each test gets its own temporary folder, which JUnit deletes afterwards, so the files never
   * collide across tests.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();

  /**
   * The caller passes a new, empty struct of the same type for readFile to fill; the result is
   * then compared with the written struct.
   */
  private <U extends TBase<U, ?>> U roundTrip(U written, U empty) throws Exception {
    File file = dir.newFile();
    ThriftFiles.writeFile(written, file);
    return ThriftFiles.readFile(file, empty);
  }

  @Test
  public void nestedStructsSurviveAFile() throws Exception {
    PlanogramData floorplan = new PlanogramData();
    floorplan.id = "floorplans/f1.bin";
    floorplan.image = new ImageMetadata();
    floorplan.image.id = "floorplans/f1.png";
    floorplan.image.width = 640;
    floorplan.image.height = 480;
    floorplan.transform = new HomogeneousOrthonormalMatrix2d(new Point2d(1, 2), 0.05, true);
    floorplan.topLeftLatLon = new LatLon(47.61, -122.34);
    floorplan.bottomRightLatLon = new LatLon(47.60, -122.33);
    PlanogramData read = roundTrip(floorplan, new PlanogramData());
    assertEquals(floorplan, read);
    assertEquals("floorplans/f1.png", read.image.id);

    // A corner that differs only in longitude no longer matches.
    read.bottomRightLatLon.lon += 1e-6;
    // equals compares nested structs too: a 1e-6 change to one corner's longitude is enough to
    // break it.
    assertFalse(floorplan.equals(read));

    PoseEstimate pose = new PoseEstimate();
    pose.setUserPosition(new Point2d(3.5, -2));
    pose.setLatLonPosition(new LatLon(47.6, -122.3));
    pose.floorId = "floor-1";
    PoseEstimate readPose = roundTrip(pose, new PoseEstimate());
    assertEquals(pose, readPose);
    assertEquals(-2, readPose.userPosition.y, 0);
  }

  @Test
  public void runKindIsStoredByValue() throws Exception {
    DataRunMetadata metadata = new DataRunMetadata();
    metadata.runType = MapKind.DEMO;
    assertEquals(MapKind.DEMO, roundTrip(metadata, new DataRunMetadata()).runType);
    // findByValue gives null for 0, a value that no MapKind carries.
    assertNull(MapKind.findByValue(0));
  }
}
