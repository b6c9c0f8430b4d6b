package com.daltato.util;

/** The default reporter, which rethrows every error it gets. */
final class ThrowingErrorHandler implements ErrorHandler.Reporter {
  @Override
  public void report(Throwable e) {
    // Wrapping in a RuntimeException lets checked throwables escape without being declared. The
    // original is kept as the cause.
    throw new RuntimeException(
        "Top-level exception! If you are running production code please call "
            + "JavaErrorUtil.register() or AndroidErrorUtil.register() at some point. Don't "
            + "leave this default ErrorUtil behind.", e);
  }
}
