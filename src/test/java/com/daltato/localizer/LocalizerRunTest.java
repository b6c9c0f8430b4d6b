/*
 * Runs the localizer end to end on synthetic floors. writeFloor writes a walled 16 x 8 m floor
 * into the temporary folder: its planogram, its occupancy image, its magnetic reference and one
 * RSSI map per access point. openStore points a MapDataDownloader at that folder, and start builds
 * a FloorManager over it and runs the localizer's kernel on a thread of its own. walk feeds
 * accelerometer, magnetometer and wifi events in real time while it moves the true position along
 * y = 4. Tests compare the latest pose, which the onEvent callback stores, with truthX, and stop
 * fails a test if the loop thread threw.
 */
package com.daltato.localizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.model.BoundedCellCoordinateFrame;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.HomogeneousOrthonormalMatrix2d;
import com.daltato.datarun.model.ImageMetadata;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.datarun.model.OccupancyData;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.datarun.model.Point2d;
import com.daltato.floor2.FloorManager;
import com.daltato.geo.fixedpoint.ApRssiMap;
import com.daltato.geo.fixedpoint.RssiMapMetadata;
import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.geo.magnetic.SensorMeasurement;
import com.daltato.image.BitmapPixelReader;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.multilocation.MultiLocationSet;
import com.daltato.occupancy.ImageLoaderFactory;
import com.daltato.pose.PoseEstimate;
import com.daltato.resource.ResourceLoader;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.settings.Parameters;
import com.daltato.util.AccessPoint;
import com.daltato.util.Clock;
import com.daltato.util.ThriftFiles;
import com.daltato.util.stats.MathUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The engine run as the service runs it: map files in a ResourceStore, a FloorManager loading them
 * through MapDataDownloader, events queued to the localizer's event loop in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalizerRunTest {
  /**
   * W and H set the floor's size in metres, which is also its size in cells and pixels; AP_XY puts
   * the access points at the four corners and the centre, in that metre frame.
   */
  private static final int W = 16, H = 8;
  private static final double[][] AP_XY = {{0, 0}, {16, 0}, {0, 8}, {16, 8}, {8, 4}};

  @Rule public TemporaryFolder dir = new TemporaryFolder();
  /**
   * Seeded, so the wifi scan noise repeats from run to run.
   */
  private final Random random = new Random(3);
  private MapDataDownloader maps;
  private AbstractLocalizer localizer;
  /**
   * Volatile because the loop thread writes it through the onEvent callback while the test thread
   * reads it.
   */
  private volatile PoseEstimate pose;
  /**
   * Set by the loop thread on any throwable other than InterruptedException, and checked in stop
   * after each test.
   */
  private volatile Throwable loopFailure;
  /**
   * The walker's true x position: walk starts from it and leaves it at toX.
   */
  private double truthX;

  /**
   * A log-distance model: -40 dBm at distance 0, falling 30 dB for each tenfold rise in (1 +
   * distance). For example, AP 4 at (8, 4) seen from (2, 4) is 6 m away, and -40 - 30 * log10(7)
   * gives about -65.4 dBm. The maps and the scans both use it, so scans differ from the maps only
   * by noise.
   */
  private static double modeDbm(int ap, double x, double y) {
    return -40 - 30 * Math.log10(1 + Math.hypot(x - AP_XY[ap][0], y - AP_XY[ap][1]));
  }

  private static ImageMetadata image(String id) {
    ImageMetadata image = new ImageMetadata();
    image.id = id;
    image.width = W;
    image.height = H;
    return image;
  }

  /** Writes a W x H m floor (1 m pixels, walls round the edge) with its maps into the store. */
  private LocationConfiguration writeFloor(String name, long firstMac) throws Exception {
    File base = dir.getRoot();
    // Image frames: origin at the centre of the top-left pixel, y down.
    PlanogramData floorplan = new PlanogramData();
    floorplan.id = "floorplans/" + name + ".bin";
    floorplan.image = image("floorplans/" + name + ".png");
    floorplan.transform = new HomogeneousOrthonormalMatrix2d(new Point2d(0.5, H - 0.5), 1, false);
    ThriftFiles.writeFile(floorplan, new File(base, "floorplans/" + name + ".bin"));
    OccupancyData occupancy = new OccupancyData();
    occupancy.image = image("occupancy_grids/" + name + ".png");
    // The occupancy grid reuses the planogram's transform, so both images share one frame.
    occupancy.transform = floorplan.transform;
    ThriftFiles.writeFile(occupancy, new File(base, "occupancy_grids/" + name + ".bin"));
    BufferedImage walls = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
    for (int x = 0; x < W; x++) {
      for (int y = 0; y < H; y++) {
        // Only the border pixels are black walls, which leaves a 14 x 6 white interior.
        boolean edge = x == 0 || y == 0 || x == W - 1 || y == H - 1;
        walls.setRGB(x, y, edge ? 0xFF000000 : 0xFFFFFFFF);
      }
    }
    ImageIO.write(walls, "png", new File(base, "occupancy_grids/" + name + ".png"));
    MagneticFieldReference magref = new MagneticFieldReference();
    magref.universalHeadingTowardMagneticNorth = Math.PI / 2;
    magref.sigma = 5;
    ThriftFiles.writeFile(magref, new File(base, "magrefs/" + name + ".bin"));

    File rssiDir = new File(base, "rssi_maps/" + name);
    rssiDir.mkdirs();
    RssiMapMetadata metadata = new RssiMapMetadata();
    metadata.boundsX = new Point2d(0, 0);
    metadata.boundsY = new Point2d(W, H);
    metadata.macAddresses = new ArrayList<>();
    MathUtil.MomentAccumulator global = new MathUtil.MomentAccumulator();
    for (int ap = 0; ap < AP_XY.length; ap++) {
      ApRssiMap map = new ApRssiMap();
      // The frame has H rows and W columns with cell centres offset by 0.5, so the values below
      // are added in row-major order at index row * W + col.
      map.coordinateFrame = new BoundedCellCoordinateFrame(H, W,
          new HomogeneousOrthonormalMatrix2d(new Point2d(0.5, 0.5), 1, true));
      map.rayleighModeDbm = new ArrayList<>();
      map.cellCertainty = new ArrayList<>();
      for (int row = 0; row < H; row++) {
        for (int col = 0; col < W; col++) {
          double dbm = modeDbm(ap, col + 0.5, row + 0.5);
          map.rayleighModeDbm.add(dbm);
          map.cellCertainty.add(1.0);
          // Every cell of every access point goes into one accumulator, and its moments become the
          // metadata's global stats.
          global.add(dbm, 1);
        }
      }
      // MACs run consecutively from firstMac, so floors written with 0x10 and 0x20 get disjoint
      // sets of five APs.
      String mac = AccessPoint.formatMacAddress(firstMac + ap);
      metadata.macAddresses.add(mac);
      ThriftFiles.writeFile(map, new File(rssiDir, "wifi." + mac));
    }
    metadata.globalStats = global.toCentralMoments();
    ThriftFiles.writeFile(metadata, new File(rssiDir, "metadata.metabin"));

    FloorConfiguration floor = new FloorConfiguration();
    floor.id = name;
    floor.planogram = name;
    floor.occupancyGrid = name;
    floor.magnetometerReference = name;
    // Each map field names the floor itself, which matches the folder and file names written
    // above.
    floor.splitRssiMap = name;
    LocationConfiguration location = new LocationConfiguration();
    location.id = "location-" + name;
    location.floorConfigurations = Arrays.asList(floor);
    return location;
  }

  /** Starts a localizer on the universe, with its event loop on a thread of its own. */
  private void start(LocalizerFactory universe) {
    FloorManager floors = new FloorManager(
        new ImageLoaderFactory(BitmapPixelReader.class), maps, new Random(1), true);
    // The anonymous subclass runs the kernel on a new thread in onUniverse and interrupts that
    // thread in onReset.
    localizer = new AbstractLocalizer(
        new ConcurrentLinkedQueue<TimedEvent>(), floors, Parameters.create(), null) {
      private Thread loop;

      @Override
      protected void onUniverse(LocalizerFactory locationUniverse) {
        loop = new Thread(() -> {
          try {
            // Blocks while the loop runs; an InterruptedException counts as a normal stop, and any
            // other error is kept for stop to assert on.
            kernel.run();
          } catch (InterruptedException e) {
            // stopped
          } catch (Throwable e) {
            loopFailure = e;
          }
        });
        loop.start();
      }

      @Override
      protected void onReset() {
        loop.interrupt();
      }
    };
    localizer.onEvent(p -> pose = p);
    // Hands the localizer the universe, stamped with the current clock.
    localizer.onScan(Clock.nowNanos(), universe);
  }

  /**
   * Walks along y = 4 from truthX to toX in the given time (standing still when they are equal),
   * holding the phone flat: accelerometer and magnetometer at 20 Hz, a wifi scan every second.
   */
  private void walk(long firstMac, double toX, double seconds) throws InterruptedException {
    double fromX = truthX;
    // Twenty samples for each second: a 2 s walk gives 40 iterations, which the 50 ms sleeps
    // stretch over about 2 s of real time.
    int steps = (int) (seconds * 20);
    for (int i = 1; i <= steps; i++) {
      long t = Clock.nowNanos();
      // Linear interpolation, so the last step (i = steps) lands exactly on toX.
      truthX = fromX + (toX - fromX) * i / steps;
      // A 3 m/s² bob at 2 Hz (i / 20 is the time in seconds) while moving, and none while
      // standing.
      double bob = toX == fromX ? 0 : 3 * Math.sin(2 * Math.PI * 2 * i / 20.0);
      localizer.onStatus(new TimedEvent.AccelEvent(new SensorMeasurement(0, 0, 9.81 + bob, t)));
      // The field never changes, so the phone's heading stays fixed for the whole walk.
      localizer.onStatus(new TimedEvent.MagneticEvent(new SensorMeasurement(0, 20, -40, t)));
      if (i % 20 == 0) {
        List<AccessPoint> scan = new ArrayList<>();
        for (int ap = 0; ap < AP_XY.length; ap++) {
          // The model value at the true position plus Gaussian noise with a 2 dB standard
          // deviation, rounded to whole dBm.
          double dbm = modeDbm(ap, truthX, 4) + 2 * random.nextGaussian();
          scan.add(new AccessPoint(firstMac + ap, Math.round(dbm), "ap" + ap, 2412));
        }
        localizer.onStatus(new TimedEvent.WifiScanEvent(t, scan));
      }
      // Keeps events at a real-time 20 Hz, matching the Clock.nowNanos stamps given to them.
      Thread.sleep(50);
    }
  }

  private double error() {
    // Distance from the latest pose to the truth, which always lies on y = 4.
    return Math.hypot(pose.userPosition.x - truthX, pose.userPosition.y - 4);
  }

  @Before
  public void openStore() {
    // The store's root is the same temporary folder that writeFloor fills.
    maps = new MapDataDownloader(new ResourceStore(dir.getRoot(), null),
        ResourceStore.defaultDownloader, new ResourceLoader(null)); // blocking loads: no disk source
  }

  @After
  public void stop() {
    if (localizer != null) {
      // Flushes the localizer before the loop failure is checked.
      localizer.flush();
    }
    assertNull(loopFailure);
  }

  @Test
  public void estimateFollowsWalkerWithDefaultType() throws Exception {
    start(new LocalizerFactory(writeFloor("f1", 0x10)));
    // The walker stands for 2 s at x = 2 so the estimate can settle, then walks four 2 m legs to x
    // = 10, and the worst error is taken at the end of each leg.
    truthX = 2;
    walk(0x10, 2, 2);
    double worst = 0;
    for (int leg = 1; leg <= 4; leg++) {
      walk(0x10, 2 + 2 * leg, 2);
      worst = Math.max(worst, error());
      assertEquals("f1", pose.floorId);
    }
    // Stands still for a final second before the standing error is checked.
    walk(0x10, truthX, 1);
    assertTrue("error while walking " + worst, worst < 5);
    assertTrue("error standing " + error(), error() < 3);
  }

  @Test
  public void locationGroupSwitchesFloors() throws Exception {
    LocationConfiguration first = writeFloor("f1", 0x10);
    LocationConfiguration second = writeFloor("f2", 0x20);
    MultiLocationData group = new MultiLocationData();
    group.id = "group";
    // The group joins two floors whose access points do not overlap, so the scans show which floor
    // the walker is on.
    group.locationConfigIds = Arrays.asList(first.id, second.id);
    start(new LocalizerFactory(
        MultiLocationSet.loadFromMetadata(maps, group, Arrays.asList(first, second))));
    truthX = 3;
    // Walks from x = 3 to x = 6 over 4 s, hearing only f1's access points.
    walk(0x10, 6, 4);
    assertEquals("f1", pose.floorId);
    // f1's APs stay in the 10 s scan window, so the weight moves to f2 only as its scans add up
    // (4 to 5 of them): stand there a little before looking.
    walk(0x20, 10, 5);
    walk(0x20, truthX, 3);
    assertEquals("f2", pose.floorId);
    assertTrue("error on the second floor " + error(), error() < 4);
  }
}
