/*
 * Runs DataUploadDb end to end against a local upload server that starts before each test and
 * stops after it. run writes a run folder holding two small text files into the db's staging area,
 * and upload is given that folder's path. phone.waitFor then polls until the background upload
 * shows its result. The checks read the db's upload and uploaded lists, the notifications posted,
 * and what the server received, down to the zip's entry names.
 */
package com.daltato.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import local.Local;
import messaging.MessagingServer;
import phone.Phone;
import upload.UploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A run handed to DataUploadDb, through CompressAndUploadService as the phone runs it, to the local upload server. */
@RunWith(RobolectricTestRunner.class)
public class DataUploadDbTest {
  @Rule public TemporaryFolder dir = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private final Phone phone = new Phone(app, new MessagingServer("15550100", Collections.emptyMap()), "15145550123", "302");
  private UploadServer server;

  @Before
  public void startServer() throws IOException {
    server = UploadServer.start();
  }

  @After
  public void stopServer() {
    Local.stop();
  }

  /** A run folder in the db's staging folder, with two files. */
  private File run(DataUploadDb db) throws IOException {
    // The zip is named after this folder with .zip added, and the assertions below expect exactly
    // that name.
    File run = new File(db.getStagingDir(), "logs/020000000000_2026-12-16-02-30-00");
    run.mkdirs();
    // Writes two files, each holding its own name, which the first test later finds as the zip's
    // entries.
    for (String name : new String[] {"wifi.txt", "run_type.txt"}) {
      try (FileWriter out = new FileWriter(new File(run, name))) {
        out.write(name + " of the run\n");
      }
    }
    return run;
  }

  private boolean notified(String title) {
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification notification : shadowOf(manager).getAllNotifications()) {
      // Matches the ticker text exactly; String.valueOf turns a null ticker into "null" so the
      // comparison cannot throw.
      if (title.equals(String.valueOf(notification.tickerText))) return true;
    }
    return false;
  }

  @Test
  public void runIsZippedUploadedAndMovedToUploaded() throws Exception {
    // The URL ends in the server's own PATH, and this test expects that upload to be accepted.
    DataUploadDb db = new DataUploadDb(app, dir.getRoot().getPath(), "http://upload.example" + UploadServer.PATH, true);
    db.upload(run(db).getPath());
    // Polls until exactly one file has moved into the uploaded list.
    phone.waitFor("the run in uploaded", () -> db.listUploadedFiles().size() == 1);

    assertEquals("020000000000_2026-12-16-02-30-00.zip", db.listUploadedFiles().get(0).getName());
    assertTrue(db.listUploadFiles().isEmpty());
    assertTrue(notified("Uploaded 020000000000_2026-12-16-02-30-00.zip"));
    List<UploadServer.Received> received = server.received();
    assertEquals(1, received.size());
    assertEquals("020000000000_2026-12-16-02-30-00.zip", received.get(0).name);
    List<String> entries = new ArrayList<>();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(received.get(0).bytes))) {
      // Collects every entry name, and the names are sorted before the comparison.
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) entries.add(entry.getName());
    }
    Collections.sort(entries);
    assertEquals(List.of("run_type.txt", "wifi.txt"), entries);
  }

  @Test
  public void refusedUploadStaysQueued() throws Exception {
    // The URL points at a path other than UploadServer.PATH, and the test expects this upload to
    // fail.
    DataUploadDb db = new DataUploadDb(app, dir.getRoot().getPath(), "http://upload.example/v3/upload/none.php", true);
    db.upload(run(db).getPath());
    phone.waitFor("the failed upload", () -> notified("Upload 020000000000_2026-12-16-02-30-00.zip failed"));

    // The failed zip stays in the upload list and never reaches the uploaded list.
    assertEquals(1, db.listUploadFiles().size());
    assertTrue(db.listUploadedFiles().isEmpty());
    assertTrue(server.received().isEmpty());
  }
}
