/*
 * Checks that the map view switches to the floor of each pose it is given and draws the user's
 * marker there, on a GL that records its calls. writeFloor lays out, under a temporary folder, the
 * floorplan and occupancy structs and all-white PNGs for a floor. The test registers two floors of
 * different sizes and feeds one pose on each through the view's poseUpdater. After each pose,
 * drawUntilTextured draws frames until a texture upload appears. The test then checks the uploaded
 * size, a glTranslatef to the pose and, for the second floor, that the camera matrix puts the pose
 * at the view centre.
 */
package com.daltato.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.HomogeneousOrthonormalMatrix2d;
import com.daltato.datarun.model.ImageMetadata;
import com.daltato.datarun.model.OccupancyData;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.floor2.FloorManager;
import com.daltato.image.BitmapPixelReader;
import com.daltato.occupancy.ImageLoaderFactory;
import com.daltato.particle.Particle;
import com.daltato.pose.PoseEstimate;
import com.daltato.resource.ResourceLoader;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.util.ThriftFiles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL11;

import gl.RecordingGL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The map view following the user's floor, drawn on the recording GL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = RecordingGL.class)
public class PoseUpdaterTest {
  /**
   * Its root is the base folder of the resource store, where writeFloor puts every file.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();

  /** A floor of w x h 1 m pixels, all walkable: its floorplan (and image) and occupancy grid. */
  private FloorConfiguration writeFloor(String name, int w, int h) throws Exception {
    File base = dir.getRoot();
    // A frame of 1 m pixels with its origin point at (0.5, h - 0.5); floorplan and occupancy grid
    // share it, so their pixels line up.
    HomogeneousOrthonormalMatrix2d frame = new HomogeneousOrthonormalMatrix2d(new Point2d(0.5, h - 0.5), 1, false);
    PlanogramData floorplan = new PlanogramData();
    floorplan.id = "floorplans/" + name + ".bin";
    floorplan.image = new ImageMetadata();
    floorplan.image.id = "floorplans/" + name + ".png";
    floorplan.image.width = w;
    floorplan.image.height = h;
    floorplan.transform = frame;
    // File paths follow the ids: floorplans/<name>.bin and .png, occupancy_grids/<name>.bin and
    // .png, all under the temporary root.
    ThriftFiles.writeFile(floorplan, new File(base, floorplan.id));
    OccupancyData occupancy = new OccupancyData();
    // deepCopy keeps the id change on the next line from also renaming the floorplan's image,
    // which would otherwise be the same object.
    occupancy.image = floorplan.image.deepCopy();
    occupancy.image.id = "occupancy_grids/" + name + ".png";
    occupancy.transform = frame;
    ThriftFiles.writeFile(occupancy, new File(base, "occupancy_grids/" + name + ".bin"));
    // An ARGB image filled pixel by pixel with 0xFFFFFFFF; the same image is written as both the
    // floorplan and the occupancy PNG.
    BufferedImage white = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        white.setRGB(x, y, 0xFFFFFFFF);
      }
    }
    ImageIO.write(white, "png", new File(base, floorplan.image.id));
    ImageIO.write(white, "png", new File(base, occupancy.image.id));
    // The config names its floorplan and occupancy grid by the bare floor name, the name the files
    // above are stored under.
    FloorConfiguration floor = new FloorConfiguration();
    floor.id = name;
    floor.planogram = name;
    floor.occupancyGrid = name;
    return floor;
  }

  /**
   * Accuracy radius 1 and a NaN heading, so the pose has no measured heading.
   */
  private static PoseEstimate pose(String floorId, double x, double y) {
    PoseEstimate pose = new PoseEstimate();
    pose.floorId = floorId;
    pose.userPosition = new Point2d(x, y);
    pose.accuracyRadius = 1;
    pose.measuredHeading = Double.NaN;
    return pose;
  }

  /** Draws frames until the floorplan texture is uploaded; returns the last frame's calls. */
  private static List<RecordingGL.Call> drawUntilTextured(MapRenderer renderer, GL11 gl) throws InterruptedException {
    // At most 100 frames. Calls are cleared before each frame, so on return they hold only the
    // last frame's. If no texImage2D ever appears, the 100th frame is returned and the texture
    // assertion fails.
    for (int i = 0; i < 100 && RecordingGL.named("texImage2D").isEmpty(); i++) {
      RecordingGL.calls.clear();
      renderer.onDrawFrame(gl);
    }
    return RecordingGL.named("glTranslatef");
  }

  /**
   * Compares as float, as the recorded arguments are: (12, 5) matches only a call with exactly 12f
   * and 5f as its first two arguments.
   */
  private static boolean drawnAt(List<RecordingGL.Call> translations, double x, double y) {
    for (RecordingGL.Call call : translations) {
      if (call.arg(0) == (float) x && call.arg(1) == (float) y) return true;
    }
    return false;
  }

  @Test
  public void followsThePosesFloor() throws Exception {
    // All map data comes from the files writeFloor puts in the temporary folder.
    MapDataDownloader maps = new MapDataDownloader(new ResourceStore(dir.getRoot(), null),
        ResourceStore.defaultDownloader, new ResourceLoader(null));
    // Random(1) is seeded, so the floor manager's random draws are the same on every run.
    FloorManager floors = new FloorManager(new ImageLoaderFactory(BitmapPixelReader.class), maps, new Random(1), true);
    // The floors differ in size (8 x 4 and 16 x 8), so the size of the texture upload shows which
    // floor is being drawn.
    floors.updateFloors(Map.of("f1", writeFloor("f1", 8, 4), "f2", writeFloor("f2", 16, 8)));
    IndoorMapSurfaceView view = new IndoorMapSurfaceView(RuntimeEnvironment.getApplication(), maps, floors,
        Collections.emptyList(), null, null);
    // The renderer is private to the view; it is read by reflection so the test can drive the
    // surface callbacks and frames itself.
    MapRenderer renderer = ReflectionHelpers.getField(view, "mRenderer");
    GL11 gl = RecordingGL.create();
    renderer.onSurfaceCreated(gl, null);
    // A 400 x 200 surface; its centre (199.5, 99.5) is what the camera check at the end expects.
    renderer.onSurfaceChanged(gl, 400, 200);

    // A pose on f1 at (2, 3) with no particles; the renderer's floor must already have changed
    // before any frame is drawn.
    view.poseUpdater.update(pose("f1", 2, 3), new Particle[0]);
    assertEquals("f1", renderer.currentFloorId);
    List<RecordingGL.Call> frame = drawUntilTextured(renderer, gl);
    // The recorded arguments at positions 2 and 3 of the first upload must be 8 and 4, the f1
    // image's width and height.
    assertEquals(List.of(8, 4), List.of(RecordingGL.named("texImage2D").get(0).args).subList(2, 4));
    assertTrue("marker at (2, 3): " + frame, drawnAt(frame, 2, 3));

    // Cleared so the next drawUntilTextured waits for f2's texture upload rather than stopping at
    // f1's earlier one.
    RecordingGL.calls.clear();
    view.poseUpdater.update(pose("f2", 12, 5), new Particle[0]);
    assertEquals("f2", renderer.currentFloorId);
    frame = drawUntilTextured(renderer, gl);
    assertEquals(List.of(16, 8), List.of(RecordingGL.named("texImage2D").get(0).args).subList(2, 4));
    assertTrue("marker at (12, 5): " + frame, drawnAt(frame, 12, 5));
    // the camera is centred on the marker: (12, 5) is drawn in the middle of the 400 x 200 view
    float[] camera = (float[]) RecordingGL.named("glMultMatrixf").get(0).args[0];
    // Applies the column-major 4 x 4 matrix to (12, 5): x' = m0*12 + m4*5 + m12 must be 199.5 and
    // y' = m1*12 + m5*5 + m13 must be 99.5.
    assertEquals(199.5, camera[0] * 12 + camera[4] * 5 + camera[12], 1e-3);
    assertEquals(99.5, camera[1] * 12 + camera[5] * 5 + camera[13], 1e-3);
  }
}
