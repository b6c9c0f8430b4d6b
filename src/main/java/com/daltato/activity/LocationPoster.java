/*
 * Receives pose estimates and keeps the latest one on a private HandlerThread. start must run
 * before onPose, since it creates the thread and handler that onPose posts to; it also schedules
 * run once after 250 ms, which logs a warning. stop marks the poster paused and quits the thread.
 */
package com.daltato.activity;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.daltato.pose.PoseEstimate;
import com.daltato.localizer.PoseObserver;
import com.daltato.occupancy.PhoneSession;
import com.daltato.util.Clock;

import java.util.concurrent.CopyOnWriteArrayList;

public class LocationPoster implements PoseObserver, Runnable {
  public interface LocationObserver {
  }

  private final String tag = this.getClass().getSimpleName();
  private PoseEstimate latestPose;
  private Handler handler;
  private HandlerThread thread;
  private boolean paused = true;
  private boolean running = false;
  private final CopyOnWriteArrayList<LocationObserver> observers
      = new CopyOnWriteArrayList<LocationObserver>();
  private final Clock.Backoff history = new Clock.Backoff(1 * 1000);

  private final PhoneSession webUpdater;

  public LocationPoster(final PhoneSession webLocationUpdater) {
    this.webUpdater = webLocationUpdater;
  }

  public void addObserver(final LocationObserver observer) {
    observers.add(observer);
  }

  public void removeObserver(final LocationObserver observer) {
    observers.remove(observer);
  }

  public void start() {
    paused = false;
    thread = new HandlerThread("LocationPoster");
    thread.start();
    handler = new Handler(thread.getLooper());
    handler.postDelayed(this, 250);
  }

  @Override
  public void onPose(final PoseEstimate pose) {
    // The pose is copied before crossing threads, and the field is written only on the handler
    // thread, so later changes to the caller's object do not reach latestPose.
    final PoseEstimate deepCopyPose = pose.deepCopy();
    final LocationPoster poster = this;
    handler.post(new Runnable() {
      @Override
      public void run() {
        poster.latestPose = deepCopyPose;
      }
    });
  }

  @Override
  public void run() {
    Log.w(tag, "Location thread is stopped or disabled, no longer posting locations.");
  }

  public void stop() {
    paused = true;
    if (null != thread) {
      thread.quit();
    }
  }
}
