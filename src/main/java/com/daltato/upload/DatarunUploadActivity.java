package com.daltato.upload;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.daltato.resources.R;
import com.daltato.sync.DataUploadDb;

/** Tabbed activity with three lists from the upload database:
 *  1st Uploaded : files of the UPLOAD query
 *  2nd Saved : files of the DONT_UPLOAD query
 *  3rd All : all files */
public class DatarunUploadActivity extends TabActivity {
  private static final String TAG = DatarunUploadActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.datarun_upload_tabs);

    // The same database is written into every tab intent, so all three lists read from it.
    DataUploadDb db = DataUploadDb.fromIntent(this, getIntent());

    TabHost tabHost = getTabHost();

    // Tab for Uploads List
    Intent intentUploads = new Intent().setClass(this, DataUploadDbListActivity.class)
        .putExtra("queryType", DataUploadDbListActivity.QueryType.UPLOAD);
    // Tab for All Uploads List
    Intent intentAll = new Intent().setClass(this, DataUploadDbListActivity.class)
        .putExtra("queryType", DataUploadDbListActivity.QueryType.ALL);
    // Tab for Saved Files List
    Intent intentSaved = new Intent().setClass(this, DataUploadDbListActivity.class)
        .putExtra("queryType", DataUploadDbListActivity.QueryType.DONT_UPLOAD);
    // Each tab activity reads the database back with fromIntent, so every tab intent needs this
    // before it is added.
    db.writeToIntent(intentUploads);
    db.writeToIntent(intentAll);
    db.writeToIntent(intentSaved);

    // Initialize a TabSpec for each tab and add it to the TabHost
    tabHost.addTab(tabHost.newTabSpec("tag0")
        .setContent(intentUploads)
        .setIndicator("Uploaded"));

    // The visible order is Uploaded, Saved, All, which differs from the order the intents were
    // built. Tab index 0 is Uploaded.
    tabHost.addTab(tabHost.newTabSpec("tag1")
        .setContent(intentSaved)
        .setIndicator("Saved", getResources().getDrawable(R.drawable.tab_saved)));

    tabHost.addTab(tabHost.newTabSpec("tag2")
        .setContent(intentAll)
        .setIndicator("All", getResources().getDrawable(R.drawable.tab_all)));

    tabHost.setCurrentTab(0); // Open first tab
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
