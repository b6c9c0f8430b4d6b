/*
 * Drives a full logged run in the emulated app against local map and upload servers. loggedRun
 * downloads the ground floor's map data into the app's storage, builds a localizer with
 * accelerometer, magnetometer and wifi sensors and upload switched on, and starts it with a first
 * scan. The test then checks the run folder written under the demo upload directory and lets the
 * simulated walker move for about three seconds. It flushes the run, waits for one zip at the
 * upload server, and checks that zip's entry names and sizes. Local.stop is called after each
 * test.
 */
package com.daltato.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.daltato.activity.LocalizerSetup;
import com.daltato.datarun.DataRun;
import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.model.MapKind;
import com.daltato.floor2.FloorManager;
import com.daltato.image.BitmapPixelReader;
import com.daltato.localizer.AbstractLocalizer;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.occupancy.ImageLoaderFactory;
import com.daltato.resource.DiskResourceSource;
import com.daltato.resource.ResourceLoader;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.sensors.AndroidSensor;
import com.daltato.sensors.wifi.WifiScanResultReceiver;
import com.daltato.sensors.wifi.WifiScannerContinuous;
import com.daltato.settings.StoragePaths;
import com.daltato.util.Clock;
import com.daltato.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import local.Local;
import maps.MapServer;
import maps.Venue;
import messaging.MessagingServer;
import phone.Phone;
import phone.Walker;
import upload.UploadServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A logged run, as a host asks LocalizerSetup for one: its folder while it runs in the venue, and
 * the zip of it that reaches the upload server on reset.
 */
@RunWith(RobolectricTestRunner.class)
public class RunLogTest {
  /**
   * Robolectric's application for this test, passed to loggedRun and used for system services and
   * storage paths.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The simulated phone; loggedRun gives it a walker, and the test polls conditions through its
   * waitFor.
   */
  private final Phone phone = new Phone(app, new MessagingServer("15550100", Map.of()), "15145550123", "302");

  @After
  public void stopServers() {
    // Runs after every test, pass or fail.
    Local.stop();
  }

  /** A localizer over the venue's ground floor (downloaded from the map server), logging its three sensors. */
  public static AbstractLocalizer loggedRun(Application app, Phone phone) throws Exception {
    // Map data and run logs share the app's base storage directory: the store writes downloads
    // there and the loader reads them back from disk.
    File base = new StoragePaths(app).baseDir();
    ResourceStore store = new ResourceStore(base, null);
    MapDataDownloader maps = new MapDataDownloader(store,
        store.new RemoteDownloader("http://maps.example/static/v3/base.local/"), new ResourceLoader(new DiskResourceSource(base)));
    // The ground floor's data is fetched first, because the FloorManager and getLocationConfig
    // below both read it through this same downloader.
    maps.downloadLocation(Venue.GROUND.id, ResourceStore.defaultListener, ResourceStore.defaultListener);
    LocalizerSetup.UploadOptions options = new LocalizerSetup.UploadOptions();
    // The test depends on upload being on: it expects the run folder under the demo upload
    // directory and a zip at the upload server after flush.
    options.enabled = true;
    // Each sensor is added with true as its second argument; the uploaded zip has one data file
    // per sensor: accel.dat, mag.dat and wifi.txt.
    AbstractLocalizer run = new LocalizerSetup()
        .addSensor(new AndroidSensor.AccelerometerSensor(app), true)
        .addSensor(new AndroidSensor.MagnetometerSensor(app), true)
        .addSensor(new WifiScanResultReceiver(new WifiScannerContinuous(app)), true)
        .setContext(app)
        .setUploadOptions(options)
        .build(new FloorManager(new ImageLoaderFactory(BitmapPixelReader.class), maps, new Random(), true));
    // The phone gets a fresh walker for the app before the run's first scan.
    phone.walker = new Walker(app);
    // The first scan hands the localizer a factory over the ground floor's config; the test
    // expects the run folder to exist once this returns.
    run.onScan(Clock.nowNanos(), new LocalizerFactory(maps.getLocationConfig(Venue.GROUND.id)));
    return run;
  }

  @Test
  public void runFolderIsWrittenAndUploadedOnReset() throws Exception {
    MapServer.start();
    UploadServer uploads = UploadServer.start();
    // Since Android 10 an app may not read the device's ids.
    TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    // With phone-state permission denied, phoneinfo.txt must record the device id as unavailable,
    // which is checked below.
    shadowOf(telephony).setReadPhoneStatePermission(false);
    AbstractLocalizer run = loggedRun(app, phone);

    // Exactly one run folder is expected under prepare/logs; its name is a fixed prefix followed
    // by six dash-separated digit groups of 4, 2, 2, 2, 2 and 2.
    File[] folders = new File(new StoragePaths(app).demoUploadDir(), "prepare/logs").listFiles();
    assertEquals(1, folders.length);
    // DataRun reads the folder's metadata back, which must name the demo run type, the ground
    // floor and the device model.
    DataRun folder = new DataRun(folders[0]);
    assertEquals(MapKind.DEMO, folder.metadata.runType);
    assertEquals(Venue.GROUND.id, folder.metadata.locationId);
    assertEquals(Build.MODEL, folder.metadata.phoneModel);
    assertTrue(folders[0].getName().matches("020000000000_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d"));
    assertEquals("DEMO", FileUtil.readFirstLine(new File(folders[0], "run_type.txt")));
    assertTrue(new String(Files.readAllBytes(new File(folders[0], "phoneinfo.txt").toPath()))
        .contains("DeviceID: unavailable\n"));
    // Waits on wall-clock time so the sensors log at least three seconds of samples for the size
    // checks below.
    long end = System.currentTimeMillis() + 3000;
    phone.waitFor("3 s of walking", () -> System.currentTimeMillis() > end);

    // flush is what ships the run; the upload server is then polled until it holds exactly one
    // file.
    run.flush();
    phone.waitFor("the run at the upload server", () -> uploads.received().size() == 1);
    // The zip is named after the run folder with .zip appended.
    assertEquals(folders[0].getName() + ".zip", uploads.received().get(0).name);
    Map<String, Integer> sizes = new TreeMap<>();
    // Unzips the uploaded bytes into a name-to-size map; the TreeMap keeps names sorted, so the
    // key list can be compared as one string.
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploads.received().get(0).bytes))) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) sizes.put(entry.getName(), zip.readAllBytes().length);
    }
    assertEquals("[accel.dat, datarun_metadata.bin, datarun_metadata.json, location_configuration.txt, mag.dat, "
        + "parameters.txt, phoneinfo.txt, run_type.txt, wifi.txt]", sizes.keySet().toString());
    // 24-byte records, 20 a second for 3 s and more
    assertTrue(sizes.get("accel.dat") >= 60 * 24 && sizes.get("accel.dat") % 24 == 0);
    // Example: 3.5 s at 20 records a second gives 70 records, 1680 bytes, which passes both
    // checks, while a torn last record would fail the modulo test.
    assertTrue(sizes.get("mag.dat") >= 60 * 24 && sizes.get("mag.dat") % 24 == 0);
    // The wifi log is only required to be non-empty.
    assertTrue(sizes.get("wifi.txt") > 0);
  }
}
