/*
 * Passes Wi-Fi readings on with a weight saying how far each repeated reading of an access point
 * differs from that point's previous reading. filterIndependent looks up each reading's
 * predecessor by MAC in a map kept across calls and scores the pair with independence. It drops
 * readings scoring at most one ulp of 1.0 and stores every reading as the next predecessor. Kept
 * readings and their scores travel as parallel sequences in IndependentWifiScans. With the
 * parameter off, every reading passes with power 1 and no history is kept.
 */
package com.daltato.localizer;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Doubles;
import com.daltato.settings.Parameters;
import com.daltato.util.AccessPoint;
import com.daltato.util.stats.DecibelConversions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Given successive Wi-Fi scans, returns the subset that are statistically
 * independent of the previous reading of the same AP.
 */
public class WifiIndependenceFilter {
    private final Map<Long, AccessPoint> previousScans = Maps.newHashMap();
    private final boolean independenceEnabled;

    public WifiIndependenceFilter(Parameters parameters) {
        this.independenceEnabled = parameters.useMeasurementIndependence();
    }

    /**
     * Returns a subset of the input list where measurements are independent
     * from their respective predecessors in previousScans.  Subsequent lookups
     * will also account for these scans.
     */
    public IndependentWifiScans filterIndependent(Iterable<AccessPoint> accessPoints, long timestampNanos) {
        final double EPS = Math.ulp(1.0);
        ArrayList<Double> independencePowers = Lists.newArrayList();
        ArrayList<AccessPoint> relevantWifiScanEntries = Lists.newArrayList();
        for (final AccessPoint nextScan : accessPoints) {
            if (independenceEnabled) {
                final AccessPoint prevScan;
                // The predecessor may come from an earlier call or from earlier in this same call.
                prevScan = previousScans.get(nextScan.mac);
                if (prevScan == null) {
                    relevantWifiScanEntries.add(nextScan);
                    // A first sighting of a MAC counts fully.
                    independencePowers.add(1.0);
                } else {
                    final double independence = independence(prevScan.signalDbm, nextScan.signalDbm);
                    // Equal readings score 0 and are dropped; EPS also drops readings that differ
                    // only by rounding.
                    if (independence > EPS) {
                        relevantWifiScanEntries.add(nextScan);
                        independencePowers.add(independence);
                    }
                }

                // The predecessor is replaced even when the reading is dropped, so each reading is
                // compared with the one just before it. Passing the same scan twice drops it the
                // second time.
                previousScans.put(nextScan.mac, nextScan);
            } else {
                relevantWifiScanEntries.add(nextScan);
                independencePowers.add(1.0);
            }
        }
        return new IndependentWifiScans(independencePowers, relevantWifiScanEntries, timestampNanos);
    }

    /**
     * Computes how independent two successive readings of the same AP are.
     * Equal readings give 0.
     */
    public static double independence(double prevDbm, double nextDbm) {
        final double aDbm = Math.min(prevDbm, nextDbm);
        final double bDbm = Math.max(prevDbm, nextDbm);
        // Sorting the readings makes the result symmetric in its arguments. Equal readings give ab
        // equal to ba, so the two terms cancel to 0.
        final double ab = DecibelConversions.dbToRatio(aDbm - bDbm);
        final double ba = DecibelConversions.dbToRatio(bDbm - aDbm);
        return Math.exp(-0.5 * ab * ab) - Math.exp(-0.5 * ba * ba);
    }


    /**
     * WiFi scan entries sharing one timestamp, with their independence powers.
     */
    public static class IndependentWifiScans {
        public final double[] independencePowers;
        public final List<AccessPoint> entries;
        public final long timestampNanos;

        public IndependentWifiScans(List<Double> independencePowers, List<AccessPoint> entries, long timestampNanos) {
            // independencePowers[i] belongs to entries.get(i), so lists of different sizes are
            // rejected.
            if (independencePowers.size() != entries.size()) {
                throw new RuntimeException("Unacceptable. Add enough javadoc to this class that it's obvious why this is unacceptable. Don't let this pass code review if there isn't enough javadoc. Everybody should understand how measurement independence works.");
            }
            this.independencePowers = Doubles.toArray(independencePowers);
            // unmodifiableList wraps the caller's list without copying, so later changes to that
            // list still show here.
            this.entries = Collections.unmodifiableList(entries);
            this.timestampNanos = timestampNanos;
        }

        @Override
        public String toString() {
            ArrayList<String> macAddresses = Lists.newArrayList();
            ArrayList<String> dbmValues = Lists.newArrayList();
            ArrayList<String> independence = Lists.newArrayList();
            for (AccessPoint accessPoint : entries) {
                macAddresses.add(accessPoint.macAddressString());
                // Rounds to one decimal, so −67.46 prints as −67.5.
                dbmValues.add(Double.toString(Math.round(accessPoint.signalDbm * 10) / 10.0));
            }
            for (double independencePower : independencePowers) {
                independence.add(Double.toString(independencePower));
            }
            // Three lines, MACs then dBm then powers, in matching column order.
            return Joiner.on(", ").join(macAddresses) +
                    "\n" +
                    Joiner.on(", ").join(dbmValues) +
                    "\n" +
                    Joiner.on(", ").join(independence);
        }
    }

}
