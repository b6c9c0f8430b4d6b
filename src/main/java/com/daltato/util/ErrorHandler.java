package com.daltato.util;

/**
 * Responds to errors in the app. This tries to decouple the details of the app's error reporting
 * from places where errors need to be handled.
 */
public abstract class ErrorHandler {

  public interface Reporter {
    public void report(Throwable e);
  }

  private ErrorHandler() {}

  /**
   * Global reporter. It rethrows until other code assigns a different one.
   */
  public static Reporter handler = new ThrowingErrorHandler();

  public static void report(Throwable e) {
    handler.report(e);
  }
}
