/*
 * Writes each wifi scan as CSV lines to wifi.txt in the given directory, one line per access
 * point: time, BSSID string, formatted signal power and frequency. The writer is opened in
 * onStart, flushed after each scan, and closed and cleared in onStop. formatPower picks
 * fixed-point notation for zero and for moderate magnitudes, scientific otherwise.
 */
package com.daltato.wifilog;

import com.google.common.base.Strings;
import com.daltato.sensors.SensorLog;
import com.daltato.sensors.SensorSource;
import com.daltato.util.AccessPoint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiScanLogger extends SensorLog {
	// Formats for signal power values: fixed-point for ordinary magnitudes, scientific otherwise.
	private static final DecimalFormat fixedFormat = new DecimalFormat(Strings.repeat("#",17) + "." + Strings.repeat("#",34));
	/**
	 * Scientific form keeps up to 17 fraction digits in the mantissa.
	 */
	private static final DecimalFormat scientificFormat = new DecimalFormat("#." + Strings.repeat("#",17) + "E0");
	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final File logDir;
	private Writer writer;
	public WifiScanLogger(SensorSource sensor, final File wifiLogPath) {
		super(sensor);
		this.logDir = wifiLogPath;
	}

	@Override
	public void onStart() throws IOException {
		File wifiListPath = new File(logDir, "wifi.txt");
		// FileWriter overwrites an existing wifi.txt each time logging starts.
		this.writer = new BufferedWriter(new FileWriter(wifiListPath));
	}

	@Override
	public void onStop() throws IOException {
		writer.close();
		writer = null;
	}

	@Override
	public void onWifiScans(long timestampNanos, Iterable<AccessPoint> wifiListItems) {
		try {
			writer.write(formatScans(wifiListItems, timestampNanos));
			// Flushing per scan pushes each scan's lines to the file immediately instead of
			// waiting for the buffer to fill.
			writer.flush();
		} catch (IOException e) {
			logger.error("Error logging wifi scan:", e);
		}
	}

	/* Formats a single power level, choosing fixed-point or scientific notation by magnitude. */
	public static String formatPower(double val) {
		String result;
		// Zero is handled separately because it would fail the magnitude range test below.
		if (val == 0)
			result = fixedFormat.format(val);
		else {
			double magnitude = Math.abs(val);
			// Bounds are exclusive, so exactly 1e17 goes to scientific form; e.g. -63.5 has
			// magnitude 63.5 and formats as "-63.5".
			if (1e-17 < magnitude && magnitude < 1e17)
				result = fixedFormat.format(val);
			else {
				result = scientificFormat.format(val);
			}
		}
		return result;
	}

	public static String formatScans(Iterable<AccessPoint> wifiList, long curr_time) {
		StringBuilder sb_log = new StringBuilder();
		for (AccessPoint ap : wifiList) {
			String bssid = ap.macAddressString();
			String powerDbmString = formatPower(ap.signalDbm);
			// Example: time 1000, power -63.5 and frequency 2412 give "1000,<bssid>,-63.5,2412"
			// followed by a newline.
			sb_log.append(String.format("%d,%s,%s,%d\n", curr_time, bssid, powerDbmString,
					ap.frequency));
		}
		return sb_log.toString();
	}
}
