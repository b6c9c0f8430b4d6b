/*
 * Writes accelerometer and magnetometer readings to one binary file as 24-byte records. Each
 * record is a long timestamp, three floats and an int accuracy, big-endian as DataOutputStream
 * writes them. onStart opens the buffered stream and onStop closes it. Both sensors share the
 * format, so records don't mark their source. A failed write is logged and later measurements are
 * still attempted.
 */
package com.daltato.wifilog;

import com.daltato.geo.magnetic.SensorMeasurement;
import com.daltato.sensors.SensorLog;
import com.daltato.sensors.SensorSource;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SensorBinaryLogger extends SensorLog {
	private static final Logger logger = LoggerFactory.getLogger(SensorBinaryLogger.class);
	
	private final File logFile;
	private DataOutputStream output;

	public SensorBinaryLogger(SensorSource sensor, File logFile) {
		super(sensor);
		this.logFile = logFile;
	}
	
	@Override
	protected void onStart() throws IOException {
		// FileOutputStream truncates any existing file at this path.
		this.output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(logFile)));
	}

	@Override
	protected void onStop() throws IOException {
		output.close();
	}

	private void writeMeasurement(SensorMeasurement measurement) {
		try {
			output.writeLong(measurement.timestampNanos);
			// Coordinates are narrowed from double to float, losing precision beyond float range.
			output.writeFloat((float) measurement.x);
			output.writeFloat((float) measurement.y);
			output.writeFloat((float) measurement.z);
			output.writeInt(measurement.accuracy);
		} catch (IOException e) {
			logger.error("Couldn't log sensor measurement for " + this, e);
		}
	}

	@Override
	public void onAccelerometer(SensorMeasurement measurement) {
		writeMeasurement(measurement);
	}

	@Override
	public void onMagnetometer(SensorMeasurement measurement) {
		writeMeasurement(measurement);
	}

}
