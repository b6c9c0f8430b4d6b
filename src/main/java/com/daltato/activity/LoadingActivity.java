/*
 * Shows a loading screen that polls a set of Futures and a ProgressTracker until every task is
 * done. A caller passes tasks, title, tracker and listener to the static start, which parks them
 * in one shared static state and launches the activity; onCreate then builds the views and begins
 * updateProgress, which reposts itself every 500 ms on the main looper. The first task found
 * failed ends the screen through listener.onError, and once all tasks are done the screen finishes
 * and listener.onComplete runs, with its exceptions also routed to onError.
 */
package com.daltato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltato.resource.ProgressTracker;
import com.daltato.resources.ResourceIds;
import com.daltato.util.AndroidErrorUtil;
import com.daltato.util.ErrorHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Future;

public class LoadingActivity extends Activity {
  public interface LoadListener {
    void onComplete() throws Exception;
    void onLoaded(LoadingActivity self);
    void onError(Exception error);
  }

  private static class LoadState {
    private Future<?>[] tasks;
    private LoadListener listener;
    private String title;
    private ProgressTracker loader;
  }

  /**
   * Shared by all instances, so only the most recent start call's tasks and listener are seen, and
   * start must run before the activity is created.
   */
  private static final LoadState state = new LoadState();

  public static void start(final ProgressTracker loader, final Context context,
      final String title, final Future<?>[] tasks, final LoadListener listener) {
    state.tasks = tasks;
    state.title = title;
    state.listener = listener;
    state.loader = loader;
    context.startActivity(new Intent(context, LoadingActivity.class));
  }

  private final String tag = this.getClass().getSimpleName();
  private ListView listView;
  private ProgressBar progressBar;
  private ProgressBar taskProgressBar;
  private Handler handler;

  /**
   * When set, onCreate uses this layout instead of the built-in one, and progressBarId must then
   * name a ProgressBar inside it.
   */
  public static Integer layoutResId = null;
  public static Integer progressBarId = null;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AndroidErrorUtil.register();
    this.getWindow().setWindowAnimations(android.R.style.Animation);

    if (layoutResId == null) {
      setContentView(ResourceIds.Layout.loadingActivity);
      final TextView title = (TextView) findViewById(ResourceIds.Id.loadTitle);
      title.setText(state.title);
      listView = (ListView) findViewById(ResourceIds.Id.loadList);
      progressBar = (ProgressBar) findViewById(ResourceIds.Id.streamProgress);
      taskProgressBar = (ProgressBar) findViewById(ResourceIds.Id.taskProgress);

      if (null == listView)
        throw new AndroidRuntimeException(
            "The load list wasn't a ListView or couldn't be found.");
    }
    else {
      setContentView(layoutResId);
      // The list and task bar are created but never added to the layout, so updateProgress can
      // update them without checking which layout is in use.
      listView = new ListView(this);
      progressBar = (ProgressBar) findViewById(progressBarId);
      taskProgressBar = new ProgressBar(this);
    }

    this.handler = new Handler(getMainLooper());
    updateProgress();
  }

  private void updateProgress() {
    if (!this.isFinishing()) {
      final ProgressTracker.ProgressSummary streamProgress = state.loader.summarize();
      // A total of zero or less means the size is unknown, so the bar spins instead of showing a
      // fraction.
      if (streamProgress.totalBytes <= 0) {
        progressBar.setIndeterminate(true);
      } else {
        progressBar.setIndeterminate(false);
        progressBar.setMax((int) streamProgress.totalBytes);
        progressBar.setProgress((int) streamProgress.currentBytes);
      }

      ArrayList<String> statuses = new ArrayList<String>();
      Collection<ProgressTracker.StateEntry> loadStates = state.loader.getStates();
      for (ProgressTracker.StateEntry info : loadStates) {
        statuses.add(info.toString());
      }
      Collections.sort(statuses, Collections.reverseOrder());
      this.listView.setAdapter(new ArrayAdapter<String>(this,
          ResourceIds.Layout.loadingStatusItem, statuses));

      int tasksDone = 0;
      for (Future<?> task : state.tasks) {
        if (task.isDone()) {
          tasksDone++;
          // get on a done task rethrows its failure, and it also throws for a cancelled task, so
          // cancelTasks leads to onError as well.
          try {
            task.get();
          } catch (Exception e) {
            ErrorHandler.report(e);
            Log.e(this.tag, "Failure during load.", e);
            state.listener.onError(e);
            this.finish();
            return;
          }
        }
      }

      taskProgressBar.setMax(state.tasks.length);
      taskProgressBar.setProgress(tasksDone);
      taskProgressBar.setIndeterminate(false);

      // For example, with three tasks and two done the bar shows 2 of 3 and another poll is
      // scheduled; at 3 of 3 the screen is finished before onComplete runs.
      if (tasksDone == state.tasks.length) {
        this.finish();
        try {
          Log.i("LoadingActivity",
              "Finished loading all " + tasksDone + " tasks!");
          state.listener.onComplete();
        } catch (Exception e) {
          ErrorHandler.report(e);
          Log.e(this.tag, "Failure during load.", e);
          state.listener.onError(e);
        }
      } else {
        this.handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            updateProgress();
          }
        }, 500);
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Drops the pending poll so updateProgress never runs against a destroyed activity.
    this.handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Back is handed to the listener instead of the default handling, so the screen stays open
    // unless the listener closes it.
    state.listener.onLoaded(this);
  }

  public void cancelTasks() {
    for (Future<?> task : state.tasks) {
      task.cancel(true);
    }
  }
}
