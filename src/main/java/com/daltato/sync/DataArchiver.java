/*
 * Zips the data directory named in the intent extras while a compression notification is shown.
 * When asked, it moves the archive into an upload directory and starts DataUploader on that
 * directory.
 */
package com.daltato.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.daltato.notification.CompressionNotifier;
import com.daltato.zip.ZipUtil;

import java.io.File;

public class DataArchiver extends IntentService {

  public DataArchiver() {
    super("DataArchiver");
    // Redelivery makes the system restart a pending intent if the process is killed before
    // onHandleIntent returns, so an interrupted archive request is run again.
    setIntentRedelivery(true);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final Bundle data = intent.getExtras();
    final boolean enableNotifications = data.getBoolean("shouldNotifyUser", false);
    final String dataDir = data.getString("dataDir");
    final boolean shouldUpload = data.getBoolean("shouldUpload");
    // new File(null) throws NullPointerException, so the uploadDir extra must be present even when
    // shouldUpload is false.
    final File uploadDir = new File(data.getString("uploadDir"));
    final String uploadUrl = data.getString("uploadUrl");

    Log.d("DataArchiver", "Zipping up " + dataDir);
    final CompressionNotifier notifier = new CompressionNotifier(this,
        new File(dataDir),
        enableNotifications);
    notifier.notifyStarted();
    final String zipPath = ZipUtil.zipDirectory(dataDir);
    final File zipFile = new File(zipPath);
    if(shouldUpload) {
      uploadDir.mkdirs();
      File movedFile = new File(uploadDir, zipFile.getName());
      // on the same filesystem, this should be a relatively fast metadata
      // update rather than a copy.
      boolean moved = zipFile.renameTo(movedFile);
      if(!moved) {
        throw new AndroidRuntimeException("Data move failed. File:" + zipFile);
      }
      // The uploader is given the whole directory filtered by .zip, so any other archives already
      // sitting there are sent along with this one.
      DataUploader.startUpload(this, uploadDir, ".zip", uploadUrl, enableNotifications);
    }
    notifier.cancel();
  }
}
