/*
 * Shows a list of upload rows, each with a title, a status and a progress bar. onCreate fills the
 * list with three fixed RunItems and sets a RunAdapter. The adapter binds each RunItem to a row
 * inflated from upload_progress_item, reusing a recycled row when the list provides one.
 */
package com.daltato.upload;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.daltato.resources.R;

import java.util.List;

public class DatarunUploadListActivity extends ListActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    List<RunItem> runs = Lists.newArrayList();
    // Progress is a fraction from 0 to 1, so these rows show bars at 10, 20 and 30.
    runs.add(new RunItem("Title0", "status0", 0.1));
    runs.add(new RunItem("Title1", "status1", 0.2));
    runs.add(new RunItem("Title2", "status2", 0.3));
    setListAdapter(new RunAdapter(this, runs));

    ListView listView = getListView();
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> listView, View v, int pos, long resourceId) {
      }
    });
  }

  /**
   * Holds the same list passed to ArrayAdapter, and getView indexes it directly.
   */
  private static class RunAdapter extends ArrayAdapter<RunItem> {

    private final Activity activity;
    private final List<RunItem> items;

    public RunAdapter(Activity activity, List<RunItem> objects) {
      super(activity, R.layout.upload_progress_item, objects);
      this.activity = activity;
      this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A recycled row is wrapped in a new holder that looks up its views again rather than
      // reading a stored holder.
      if (convertView == null) {
        holder = ViewHolder.inflate(activity);
      } else {
        holder = new ViewHolder(convertView);
      }
      RunItem item = items.get(position);
      holder.statusView.setText(item.status);
      holder.titleView.setText(item.title);
      // The multiplication by 100 assumes the default ProgressBar maximum of 100. The int cast
      // truncates, so 0.29 gives 28.999… and then 28.
      holder.progressBar.setProgress((int)(item.progress * 100));

      return holder.rootView;
    }


    /**
     * Caches the title, status and progress views found in one row's layout.
     */
    private static class ViewHolder {
      public final View rootView;
      public final TextView titleView;
      public final TextView statusView;
      public final ProgressBar progressBar;

      public ViewHolder(View root) {
        this.rootView = root;
        this.titleView = (TextView)root.findViewById(R.id.upload_title);
        this.statusView = (TextView)root.findViewById(R.id.upload_status);
        this.progressBar = (ProgressBar)root.findViewById(R.id.upload_progress);
      }

      public static ViewHolder inflate(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.upload_progress_item, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
      }
    }
  }


  /**
   * progress stores whatever the constructor receives, with no clamping to 0–1.
   */
  private static class RunItem {
    public String title;
    public String status;
    public double progress;

    public RunItem(String title, String status, double progressPercent) {
      this.title = title;
      this.status = status;
      this.progress = progressPercent;
    }
  }
}
