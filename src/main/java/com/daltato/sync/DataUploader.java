package com.daltato.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.daltato.util.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts every file in a directory that has a given extension, one at a time, in name order.
 */
public class DataUploader extends IntentService {

  private static final String LOG_TAG = DataUploader.class.getSimpleName();
  private HttpUploader uploader;

  public DataUploader() {
    super(LOG_TAG);
    // An intent that was not finished when the process died is delivered again, so the whole
    // directory is scanned and posted again.
    setIntentRedelivery(true);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.d(LOG_TAG, "Creating data uploader");
    final Bundle data = intent.getExtras();
    final boolean enableNotifications = data.getBoolean("notifyUser", false);
    final String fileExtensionToUpload = data.getString("uploadFileExtension");
    // A missing extension extra falls back to ".zip".
    String fileExt = (fileExtensionToUpload == null) ?
        ".zip" :
        fileExtensionToUpload;

    final String uploadDir = data.getString("uploadDir");
    final String uploadUrl = data.getString("uploadUrl");

    File[] files = FileUtil.listFilesWithExtension(uploadDir, fileExt);
    // Arrays.asList wraps the array, so the sort below reorders it in place.
    List<File> sortedFiles = Arrays.asList(files);
    // File's natural order compares pathnames, and all files share one directory, so this sorts by
    // file name.
    Collections.sort(sortedFiles);
    DefaultHttpClient httpClient = new DefaultHttpClient();
    uploader = new HttpUploader(this, httpClient);
    // Retries block the service's single worker thread, so later intents wait until this batch
    // finishes.
    try {
      uploader.uploadAll(sortedFiles, uploadUrl, enableNotifications);
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
  }

  /**
   * Starts the data uploader
   *
   * @param context Context used to start the service
   * @param dir Name of the directory of files to be uploaded
   * @param fileExt only files ending with the extension will be uploaded
   * @param uploadUrl the url to send the files to via post
   * @param showNotifications a boolean indicating whether or not to notify
   */
  public static void startUpload(
      Context context,
      File dir,
      String fileExt,
      String uploadUrl,
      boolean showNotifications) {
    // These extra keys must match the ones read in onHandleIntent.
    Intent uploadIntent = new Intent(context, DataUploader.class);
    uploadIntent.putExtra("notifyUser", showNotifications);
    uploadIntent.putExtra("uploadDir", dir.getAbsolutePath());
    uploadIntent.putExtra("uploadFileExtension", fileExt);
    uploadIntent.putExtra("uploadUrl", uploadUrl);
    context.startService(uploadIntent);
  }
}
