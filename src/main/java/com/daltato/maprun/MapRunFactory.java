/*
 * Creates the directory for one data run as soon as the factory is constructed, and submit() later
 * passes that directory to the uploader. The uploader supplies the staging folder that holds the
 * run directory. The constructor writes the run files in a fixed order: Thrift metadata, phone
 * info, location configuration, parameters and run type. Any IOException from those writes leaves
 * the constructor, so no factory exists for a half-written run. A Thrift failure while saving the
 * metadata is only logged, and the other files are still written.
 */
package com.daltato.maprun;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.daltato.datarun.model.DataRunMetadata;
import com.daltato.datarun.model.MapKind;
import com.daltato.settings.Parameters;
import com.daltato.datarun.DataRun;
import com.daltato.sensors.device.DeviceInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.apache.thrift.TException;

public class MapRunFactory {

  /**
   * Used twice: getStagingDir() during construction and upload() in submit().
   */
  private final RunUploader uploader;
  /**
   * Path returned by DeviceInfo.createLogDirectory; set once in the constructor and then only
   * read.
   */
  private final String directory;

  /**
   * getStagingDir() gives the parent folder for new run directories, and upload() receives the
   * full path of one run directory.
   */
  public static interface RunUploader {
    void upload(String directory);
    File getStagingDir();
  }

  public MapRunFactory(Context context,
                       String locationFileContents,
                       String locationId,
                       MapKind kind,
                       RunUploader uploader) throws IOException {
    checkLocation(context, kind, locationFileContents);
    this.uploader = uploader;

    // Runs after checkLocation and after the uploader is stored, because the staging folder comes
    // from that uploader.
    directory = writeRunFiles(locationFileContents, locationId, kind,
            new DeviceInfo(context), uploader.getStagingDir());
  }

  /**
   * Checks the chosen location; an empty location is currently not acted on.
   */
  private static void checkLocation(Context context, MapKind kind, String location) {
    if (location != null && location.length() == 0) {
    }
  }

  public String getDirectory() {
    return directory;
  }

  private static String writeRunFiles(String locationFileContents,
                                      String locationId,
                                      MapKind kind,
                                      DeviceInfo phoneInfo,
                                      File baseDirectory) throws IOException {
    // This Date names the directory, while the metadata timestamp comes from a separate
    // currentTimeMillis() call, so the two can differ by a few milliseconds.
    Date logDirectoryDate = new Date();
    String directory = DeviceInfo.createLogDirectory(baseDirectory, phoneInfo,
            logDirectoryDate);

    DataRunMetadata metadata = new DataRunMetadata(
            locationFileContents,
            Build.MODEL,
            kind,
            phoneInfo.getWifiMacAddress(),
            Build.VERSION.RELEASE,
            System.currentTimeMillis(),
            "<unknown email>",
            locationId);
    try {
      // A TException here is caught and logged, so the run directory can end up without saved
      // metadata while the text files below are still written.
      new DataRun(new File(directory)).saveMetadata(metadata);
    } catch (TException e) {
      Log.e("MapRunFactory", "Somehow we failed to convert our metadata into a thrift file.", e);
    }

    phoneInfo.writeInfoToFile(directory + "/phoneinfo.txt");
    // The configuration is written followed by a newline, and the finally block closes the writer
    // even if a write throws.
    FileWriter locationFileWriter = new FileWriter(directory + "/location_configuration.txt");
    try {
      locationFileWriter.write(locationFileContents);
      locationFileWriter.write("\n");
    } finally {
      locationFileWriter.close();
    }

    // Records the text form of a fresh Parameters instance so the run keeps the settings it was
    // made with.
    FileWriter parameterWriter = new FileWriter(directory + "/parameters.txt");
    try {
      parameterWriter.write(Parameters.create().toString());
    } finally {
      parameterWriter.close();
    }

    // Holds kind.toString() with no trailing newline, unlike the location file.
    FileWriter typeWriter = new FileWriter(directory + "/run_type.txt");
    try {
      typeWriter.write(kind.toString());
    } finally {
      typeWriter.close();
    }

    return directory;
  }

  /**
   * Hands the run directory to the uploader.
   */
  public void submit() {
    uploader.upload(directory);
  }
}
