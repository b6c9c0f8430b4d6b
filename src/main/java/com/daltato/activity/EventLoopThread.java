/*
 * Runs a LocalizerEventLoop on one named daemon thread. start spawns the thread, which calls the
 * loop's run and treats an InterruptedException as a normal end, and stop interrupts it. Any other
 * throwable that escapes the loop reaches the uncaught-exception handler, which reports and logs
 * it and then runs the caller's onError callback on that dying thread.
 */
package com.daltato.activity;

import android.util.AndroidRuntimeException;
import android.util.Log;

import com.google.common.base.Throwables;
import com.daltato.localizer.LocalizerEventLoop;
import com.daltato.util.ErrorHandler;

public class EventLoopThread implements Runnable {
  private final String tag = this.getClass().getSimpleName();
  private final LocalizerEventLoop eventRunner;
  private Thread thread;

  public EventLoopThread(final LocalizerEventLoop eventRunner) {
    this.eventRunner = eventRunner;
    Log.i("Performance", "Update interval: 0.05s");
  }

  /**
   * Only one thread is allowed per instance: a second start before stop throws, since the old
   * thread reference would otherwise be lost.
   */
  public void start(final Runnable onError) {
    if (null != this.thread)
      throw new AndroidRuntimeException(
          "we're already running, don't create threads we can't kill later...");

    this.thread = new Thread(this);
    this.thread.setDaemon(true);
    this.thread.setName("Localizer Thread");
    this.thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(final Thread thread, final Throwable ex) {
        ErrorHandler.report(ex);
        Log.e(EventLoopThread.this.tag,
            Throwables.getStackTraceAsString(ex));
        onError.run();
      }
    });
    this.thread.start();
  }

  @Override
  public void run() {
    try {
      this.eventRunner.run();
    } catch (final InterruptedException e) {
      Log.w(this.tag,
          "Done! EventGenerator#applyInRealtime terminating...");
    }
  }

  public void stop() {
    this.thread.interrupt();
    this.thread = null;
  }
}
