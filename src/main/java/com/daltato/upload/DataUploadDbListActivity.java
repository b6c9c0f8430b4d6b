/*
 * Shows the files from a DataUploadDb as a list, and the intent's "queryType" extra chooses which
 * of the database's lists is shown. onCreate reads the query and the database, and reloadFiles
 * turns each File into a DataRunItem of display strings, then installs a new adapter. The refresh
 * menu item and a local REFRESH broadcast both call reloadFiles again. The broadcast receiver is
 * registered only between onResume and onPause, so a refresh sent while the activity is paused is
 * not seen.
 */
package com.daltato.upload;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.daltato.resources.R;
import com.daltato.datarun.DataRun;
import com.daltato.sync.DataUploadDb;
import com.daltato.util.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Lists the data runs of the passed-in upload database. */
public class DataUploadDbListActivity extends ListActivity {
  private static final String TAG = DataUploadDbListActivity.class.getSimpleName();

  /**
   * NONE yields an empty list. Each other value selects one DataUploadDb listing in
   * getFilesFromQuery.
   */
  public enum QueryType {
    NONE, UPLOAD, DONT_UPLOAD, ALL
  }
  
  /**
   * Both fields are set once in onCreate from the launching intent and reused on every reload.
   */
  private DataUploadDb db;
  private QueryType queryType;
  private LocalBroadcastManager broadcastManager;
  /**
   * One receiver instance, so the same object can be registered and later unregistered.
   */
  private final RefreshReceiver refreshReceiver = new RefreshReceiver();
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The extra must be present: if it is missing, queryType is null and the switch in
    // getFilesFromQuery throws NullPointerException.
    queryType = (QueryType) getIntent().getSerializableExtra("queryType");
    db = DataUploadDb.fromIntent(this, getIntent());
    broadcastManager = LocalBroadcastManager.getInstance(this);
    // broadcastManager is assigned before this call, and the receiver registration in onResume
    // relies on it.
    reloadFiles();
  }

  private static List<File> getFilesFromQuery(DataUploadDb db, QueryType queryType) {
    List<File> files;
    // Every enum value has its own case, so the default case is reached only if a value is added
    // to QueryType without a branch here.
    switch (queryType) {
      case UPLOAD:
        files = db.listUploadFiles();
        break;
      case DONT_UPLOAD:
        files = db.listNotUploadedFiles();
        break;
      case ALL:
        files = db.listAllFiles();
        break;
      case NONE:
        files = Collections.emptyList();
        break;
      default:
        throw new UnsupportedOperationException(
            "Query Type " + queryType + " must be implemented in DataUploadDbListActivity#getFilesFromQuery");
    }
    return files;
  }

  private void reloadFiles() {
    Log.d(TAG, "Loading files from db, db=" + db.toString() + " queryType=" + queryType);
    // The database is queried again on every reload, so the list reflects its current state rather
    // than a cached copy.
    List<File> files = getFilesFromQuery(db, queryType);
    List<DataRunItem> dataruns = Lists.newArrayList();
    for (File f : files) {
      dataruns.add(new DataRunItem(f));
    }
    // Replaces the adapter each time instead of updating it, so DataRunItem sizes and dates are
    // recomputed for every file.
    setListAdapter(new DataRunAdapter(this, dataruns));
    ListView listView = getListView();
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> listView, View v, int pos, long resourceId) {
      }
    });
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Listens only on the local broadcast manager, so only broadcasts sent through
    // LocalBroadcastManager in this process trigger a refresh.
    broadcastManager.registerReceiver(refreshReceiver,
        new IntentFilter("com.daltato.upload.DataUploadDbListActivity.intent.action.REFRESH"));
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // Must pair with the registration in onResume, because unregistering a receiver that is not
    // registered throws IllegalArgumentException.
    broadcastManager.unregisterReceiver(refreshReceiver);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.upload_list, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Other menu ids fall through to the framework's handling.
    if (id == R.id.refresh) {
      reloadFiles();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  private static class DataRunAdapter extends ArrayAdapter<DataRunItem> {

    private final Activity activity;
    private final List<DataRunItem> runs;

    public DataRunAdapter(Activity activity, List<DataRunItem> objects) {
      super(activity, R.layout.upload_progress_item, objects);
      this.activity = activity;
      this.runs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // With no view to recycle, a row is inflated from datarun_list_item. A recycled row gets a
      // new holder that looks up its four TextViews again.
      if (convertView == null) {
        holder = ViewHolder.inflate(activity);
      } else {
        holder = new ViewHolder(convertView);
      }
      DataRunItem item = runs.get(position);
      holder.ownerView.setText(item.owner);
      holder.nameView.setText(item.name);
      holder.sizeView.setText(item.size);
      holder.dateView.setText(item.date);
      return holder.rootView;
    }

    private static class ViewHolder {
      public final View rootView;
      public final TextView nameView;
      public final TextView ownerView;
      public final TextView sizeView;
      public final TextView dateView;

      public ViewHolder(View root) {
        this.rootView = root;
        this.nameView = (TextView)root.findViewById(R.id.datarun_name);
        this.ownerView = (TextView)root.findViewById(R.id.datarun_owner);
        this.sizeView = (TextView)root.findViewById(R.id.datarun_size);
        this.dateView = (TextView)root.findViewById(R.id.datarun_date);
      }

      public static ViewHolder inflate(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A null parent means the row's layout parameters are not resolved against the ListView.
        View v = inflater.inflate(R.layout.datarun_list_item, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
      }
    }
  }

  private static class DataRunItem {
    public final String name;
    public final String date;
    public final String size;
    public final String owner;

    public DataRunItem(File path) {
      // A directory run shows its metadata locationId as its name, while a plain file shows its
      // file name.
      if (path.isDirectory()) {
        DataRun dataRun = new DataRun(path);
        this.name = dataRun.metadata.locationId;
        long fileSizeSum = 0;
        // Adds the sizes of direct children only, without descending into subfolders; for example,
        // files of 1000 and 24 bytes give 1024 before formatting.
        for (File f : path.listFiles()) {
          fileSizeSum += f.length();
        }
        this.size = FileUtil.formatBytes(fileSizeSum);
        // In both branches the date is parsed from the path by DataRun.parseTimestamp, not read
        // from the file's modification time.
        this.date = formatDate(DataRun.parseTimestamp(path));
        this.owner = "Unknown";
      } else {
        this.name = path.getName();
        this.size = FileUtil.formatBytes(path.length());
        this.date = formatDate(DataRun.parseTimestamp(path));
        this.owner = "Unknown";
      }
    }
    
    private static String formatDate(Date date) {
      // Uses a 12-hour clock with an AM/PM marker, for example "2:05 PM" rendered as "02:05:00
      // PM".
      return DateFormat.format("yyyy-MM-dd hh:mm:ss a", date).toString();
    }
  }

  private class RefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Checks the action again even though the filter already limits it to REFRESH.
      if (intent.getAction().equals("com.daltato.upload.DataUploadDbListActivity.intent.action.REFRESH")) {
        reloadFiles();
      }
    }
  }
}
