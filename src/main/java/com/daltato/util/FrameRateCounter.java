/*
 * Each tick stores the nanosecond gap since the previous tick in a ring buffer and keeps a running
 * sum of the buffered gaps, so the average rate never needs the buffer summed again.
 */
package com.daltato.util;

import com.daltato.stats2.MetricRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Logs the fps averaged over a number of samples, at most once per second. */
public class FrameRateCounter {
  private static final Logger log = LoggerFactory.getLogger(FrameRateCounter.class);
  private static int defaultSamples = 100;

  private final long [] samples;
  private int index = 0;
  private long totalTicks = 0;
  private int numSamples;
  private final String category;
  private long lastTick = 0;
  private long tickCount = 0;
  private long lastLogTime = 0;

  public FrameRateCounter(String category, MetricRegistry.MetricKey debugViewKey) {
    this(category, defaultSamples, debugViewKey);
  }
  
  public FrameRateCounter(String category, int numSamples, MetricRegistry.MetricKey debugViewKey) {
    samples = new long[numSamples];
    this.numSamples = numSamples;
    this.category = category;

    MetricRegistry.register(debugViewKey, new MetricRegistry.Metric() {
    });
  }

  public void tick() {
    recordTick();
    if (shouldLog()) {
      log.debug(category + framesPerSecond());
    }
  }

  private void recordTick() {
    long curTick = Clock.nowNanos();
    // The first tick only records its time, since there is no gap yet.
    if (lastTick != 0) {
      long diff = curTick - lastTick;
      totalTicks += diff;
      // Taking out the slot's old gap before overwriting it keeps totalTicks equal to the sum of
      // the buffered gaps; unused slots hold 0.
      totalTicks -= samples[index];
      samples[index] = diff;
      index = (index + 1) % numSamples;
    }
    lastTick = curTick;
    tickCount++;
  }
  
  private double framesPerSecond() {
    // There are tickCount - 1 gaps, capped at the buffer size; e.g. 101 ticks spanning 2e9 ns with
    // 100 samples gives 100 * 1e9 / 2e9 = 50 fps.
    return Math.min(tickCount - 1, (long) numSamples) * 1e9  / totalTicks;
  }
  
  private boolean shouldLog() {
    boolean result;
    // lastLogTime starts at 0, so the first check passes, and after that logging happens at most
    // once per second.
    if (Clock.nowNanos() - lastLogTime > 1e9) {
      lastLogTime = Clock.nowNanos();
      result = true;
    } else {
      result = false;
    }
    
    return result;
  }
}
