/*
 * Handles intents the same way as the upload service but only compresses the "srcDir" directory
 * for storage. Callers must write the database into the intent and set "srcDir".
 */
package com.daltato.sync.service;

import android.app.IntentService;
import android.content.Intent;

import com.daltato.sync.DataUploadDb;

import java.io.IOException;

public class CompressOnlyService extends IntentService {

  public CompressOnlyService() {
    super(CompressOnlyService.class.getSimpleName());
    setIntentRedelivery(true);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    DataUploadDb db = DataUploadDb.fromIntent(this, intent);
    String dir = intent.getStringExtra("srcDir");
    try {
      db.compressForStorage(dir);
    } catch (IOException e) {
      throw new RuntimeException("Error compressing dir: "
          + dir + " Error: " + e.toString());
    }
  }
}
