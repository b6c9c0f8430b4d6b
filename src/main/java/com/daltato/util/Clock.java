package com.daltato.util;

/**
 * Clock with monotonic nanosecond time as well as a Backoff helper class.
 * This should never get clobbered by NTP time synchronization.
 */
public final class Clock {
  /** Offset for converting {@link System#nanoTime} to Unix epoch time. */
  public static final long nanoEpochOffset;

  static {
    // Captured once at class load, so nowNanos() follows the monotonic clock afterwards and
    // ignores later wall-clock changes.
    nanoEpochOffset = System.currentTimeMillis() * 1000000 - System.nanoTime();
  }

  /**
   * 50 ms.
   */
  public static final long minDelayMillis = Math.round(50.0);

  /**
   * 50e6 ns, which is also 50 ms.
   */
  public static final long maxDelayNanos = Math.round(50e6);

  /**
   * Returns the current Unix epoch time in nanoseconds.
   */
  public static long nowNanos() {
    return nanoEpochOffset + System.nanoTime();
  }

  /** Sleep until a given timestamp, given in nanoseconds since the Unix epoch. */
  public static void sleepUntil(long untilTimestampNanos) throws InterruptedException {
    // A timestamp already in the past gives a delay of zero or less, and the method returns
    // without sleeping.
    long delayNanos = untilTimestampNanos - nowNanos();
    if (delayNanos > 0) {
      long delayMillis = delayNanos / 1000000;
      long delaySubNanos = delayNanos % 1000000;
      // Example: 2,500,000 ns sleeps 2 ms plus 500,000 ns. The remainder is below 1e6, so it fits
      // in an int.
      Thread.sleep(delayMillis, (int) delaySubNanos);
    }
  }

  /**
   * Starts at the minimum delay.
   */
  public static class Backoff {
    private final int minBackoffMillis;
    private int currentBackoffMillis;

    public Backoff(int minBackoffMillis) {
      this.minBackoffMillis = minBackoffMillis;
      this.currentBackoffMillis = minBackoffMillis;
    }
  }
}
