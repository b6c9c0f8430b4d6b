/*
 * Collects position samples, each a universal point stamped with a time in nanoseconds, and hands
 * out the first one or a copy of the whole buffer.
 */
package com.daltato.navigation;

import com.daltato.datarun.model.Point2d;
import com.daltato.util.SharedHistoryList;

import java.util.Iterator;
import java.util.Map;

public class TrackBuffer {
    /**
     * The order and storage of samples are whatever SharedHistoryList provides.
     */
    private SharedHistoryList<Sample> samples = new SharedHistoryList<>();

    public TrackBuffer copy() {
        TrackBuffer result = new TrackBuffer();
        // The new buffer gets whatever the list's copy method returns.
        result.samples = this.samples.copy();

        return result;
    }

    public boolean isEmpty() {
        return this.samples.isEmpty();
    }

    /**
     * Returns the first element the iterator yields; check isEmpty first, since an empty list
     * leaves the outcome to that iterator.
     */
    public TrackBuffer.Sample first() {
        Iterator<TrackBuffer.Sample> it = this.samples.iterator();
        return it.next();
    }

    public void addSample(long timestampNanos, double x, double y) {
        TrackBuffer.Sample sample = new TrackBuffer.Sample(timestampNanos, new Point2d(x, y));
        this.samples.add(sample);
    }

    /**
     * A Map.Entry keyed by timestamp; both fields are final and setValue always throws.
     */
    public static class Sample implements Map.Entry<Long, Point2d> {
        private final long timestampNanos;
        private final Point2d position;

        public Sample(long timestampNanos, Point2d position) {
            this.timestampNanos = timestampNanos;
            this.position = position;
        }

        @Override
        public Long getKey() {
            return this.timestampNanos;
        }

        @Override
        public Point2d getValue() {
            return this.position;
        }

        @Override
        public Point2d setValue(Point2d universal2d) {
            throw new UnsupportedOperationException("This data is meant to be immutable.");
        }
    }
}
