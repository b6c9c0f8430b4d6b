package com.daltato.util;

import android.util.Log;

/**
 * The reporter for code running on Android (ThrowingErrorHandler asks for it): errors go to the
 * log, and the code that reported them goes on to its own handling.
 */
public final class AndroidErrorUtil {
  private AndroidErrorUtil() {}

  public static void register() {
    ErrorHandler.handler = new ErrorHandler.Reporter() {
      @Override
      public void report(Throwable e) {
        Log.e("ErrorHandler", "Reported error", e);
      }
    };
  }
}
