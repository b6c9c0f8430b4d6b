/*
 * Runs the localizer on a fixed tick of Clock.maxDelayNanos. Each tick sleeps until its scheduled
 * time, then dispatches every queued event due by then in queue order. It then calls onMotion with
 * the tick time and counts throughput. Dispatch stops at the first event stamped later than the
 * tick, so the queue must yield events in time order or due events behind a later one wait. If
 * ticks fall more than three seconds behind wall time, the backlog is dropped and the schedule
 * restarts from now.
 */
package com.daltato.localizer;

import com.daltato.stats2.MetricRegistry;
import com.daltato.util.Clock;
import com.daltato.util.FrameRateCounter;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalizerEventLoop {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final FrameRateCounter throughputCounter = new FrameRateCounter("Performance: Simulations per second ", MetricRegistry.MetricKey.PERF_SPS);
    private final Queue<TimedEvent> eventQueue;
    private final LocalizerIoWrapper localizer;

    public LocalizerEventLoop(Queue<TimedEvent> eventQueue, LocalizerIoWrapper localizer) {
        this.eventQueue = eventQueue;
        this.localizer = localizer;
    }

    public void run() throws InterruptedException {
        // Ticks are scheduled from this running target rather than from the moment each tick
        // finishes.
        long nextIterationTimestampNanos = Clock.nowNanos();
        while (true) {
            // always dispatch events before updating
            nextIterationTimestampNanos += Clock.maxDelayNanos;
            Clock.sleepUntil(nextIterationTimestampNanos);
            dispatchDueEvents(nextIterationTimestampNanos);
            localizer.onMotion(nextIterationTimestampNanos);
            throughputCounter.tick();
            // 3000 * 1000000L is three seconds in nanoseconds; the L keeps the product in long
            // arithmetic, as it would overflow an int.
            if (nextIterationTimestampNanos < Clock.nowNanos() - 3000 * 1000000L) {
                // fell more than 3 seconds behind: drop queued events and resync.
                eventQueue.clear();
                // Restarting from now puts the next tick one step after the present instead of
                // replaying the missed ticks.
                nextIterationTimestampNanos = Clock.nowNanos();
            }
        }
    }

    // dispatches every queued event that is due at the given time
    private void dispatchDueEvents(long timestampNanos) {
        while (!eventQueue.isEmpty()) {
            TimedEvent event = eventQueue.peek();
            // peek leaves a later event in place for a future tick.
            if (event.getTimestampNanos() > timestampNanos) {
                break;
            } else {
                if (event.getClass().equals(TimedEvent.WifiScanEvent.class)) {
                    log.info("Localizer EventGenerator queue received LocalizerInputEvent.Wifi t={}! We'll applyTo {}", event.getTimestampNanos(), localizer);
                }
                // remove takes the head just peeked and hands the localizer to that event's
                // dispatch.
                eventQueue.remove().dispatch(localizer);
            }
        }
    }
}
