/*
 * An IntentService that rebuilds a DataUploadDb from the intent, then compresses and uploads the
 * directory named by the "srcDir" extra. enqueue() builds that intent, writing the database and
 * the directory's absolute path into it.
 */
package com.daltato.sync.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.daltato.sync.DataUploadDb;

import java.io.File;
import java.io.IOException;

public class CompressAndUploadService extends IntentService {

  public CompressAndUploadService() {
    super(CompressAndUploadService.class.getSimpleName());
    // With redelivery on, an intent whose handling was cut short by process death is delivered
    // again, so the same directory can be processed twice.
    setIntentRedelivery(true);
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    DataUploadDb db = DataUploadDb.fromIntent(this, intent);
    String dir = intent.getStringExtra("srcDir");
    try {
      db.compressAndUpload(dir);
    } catch (IOException e) {
      // The IOException is rethrown unchecked, which ends this intent's handling with a crash.
      throw new RuntimeException("Error running compressAndUpload DataRun on: " 
          +  dir + " Error: " + e.toString());
    }
  }

  public static void enqueue(Context context, DataUploadDb db, File srcDir) {
    Intent intent = new Intent(context, CompressAndUploadService.class);
    db.writeToIntent(intent);
    intent.putExtra("srcDir", srcDir.getAbsolutePath());
    context.startService(intent);
  }
}
