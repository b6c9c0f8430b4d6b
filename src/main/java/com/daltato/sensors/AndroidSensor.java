/*
 * Adapts Android hardware sensors to the sensor framework. Each subclass picks a sensor type,
 * sampling rate, event wrapper and log file name. The shared code registers a listener on start,
 * turns each three-value SensorEvent into a timestamped measurement and passes it to the
 * observers. Two concrete sensors are defined here, accelerometer and magnetometer, and each
 * writes its binary log to its own file inside the chosen directory.
 */
package com.daltato.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.daltato.geo.magnetic.SensorMeasurement;
import com.daltato.localizer.TimedEvent;
import com.daltato.util.Clock;
import com.daltato.wifilog.SensorBinaryLogger;

import java.io.File;

public abstract class AndroidSensor extends BaseSensor {
    public static class AccelerometerSensor extends AndroidSensor {
        /**
         * Public and mutable, and read only when onStart registers the listener, so a change takes
         * effect at the next start.
         */
        public static int sampleRate = SensorManager.SENSOR_DELAY_GAME;
        public AccelerometerSensor(Context systemServiceContext) {
            super(systemServiceContext);
        }

        @Override
        protected int sensorType() {
            return Sensor.TYPE_ACCELEROMETER;
        }

        @Override
        protected int sampleRate() {
            return sampleRate;
        }

        @Override
        protected TimedEvent createReading(SensorMeasurement measurement) {
            return new TimedEvent.AccelEvent(measurement);
        }

        @Override
        protected String logFileName() {
            return "accel.dat";
        }
        
    }
    
    public static class MagnetometerSensor extends AndroidSensor {
        /**
         * Uses the normal delay constant, a slower rate than the accelerometer's game rate.
         */
        public static int sampleRate = SensorManager.SENSOR_DELAY_NORMAL;
        public MagnetometerSensor(Context systemServiceContext) {
            super(systemServiceContext);
        }

        @Override
        protected int sensorType() {
            return Sensor.TYPE_MAGNETIC_FIELD;
        }

        @Override
        protected int sampleRate() {
            return sampleRate;
        }

        @Override
        protected TimedEvent createReading(SensorMeasurement measurement) {
            return new TimedEvent.MagneticEvent(measurement);
        }

        @Override
        protected String logFileName() {
            return "mag.dat";
        }
        
    }
    
    private final SensorManager sensorManager;
    private final SensorEventListener eventListener;
    
    protected AndroidSensor(Context systemServiceContext) {
        sensorManager = (SensorManager) systemServiceContext.getSystemService(
                Context.SENSOR_SERVICE);
        eventListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Events from any other sensor type are ignored, so only the subclass's type
                // reaches observers.
                if (event.sensor.getType() == sensorType()) {
                    SensorMeasurement measurement = toReading(event);
                    // Observers are called directly inside the listener callback, on the thread
                    // that the sensor manager delivers events on.
                    notifyObservers(createReading(measurement));
                }
            }
        };
    }
    
    protected abstract int sensorType();
    protected abstract int sampleRate();
    protected abstract String logFileName();
    protected abstract TimedEvent createReading(SensorMeasurement measurement);
    
    @Override
    public void onStart() {
        // getDefaultSensor returns null when the device lacks this sensor type.
        final Sensor sensor = sensorManager.getDefaultSensor(sensorType());
        final int sensorFrequency = sampleRate();
        sensorManager.registerListener(eventListener, sensor, sensorFrequency);
    }

    @Override
    public void onStop() {
        // Unregistering without a sensor argument removes this listener from every sensor it was
        // registered for.
        sensorManager.unregisterListener(eventListener);
    }
    
    public static SensorMeasurement toReading(SensorEvent event) {
        // Only three-axis events are handled; any other value count throws
        // UnsupportedOperationException.
        if (event.values.length != 3) {
            throw new UnsupportedOperationException("TODO(kmorgan): SensorEvents with more "
                    + "or less than 3 values, such as TYPE_PROXIMITY, TYPE_LIGHT, "
                    + "TYPE_ROTATION_VECTOR, etc.");
        }
        // The time is Clock.nanoEpochOffset plus the event's nanosecond timestamp, e.g. an offset
        // of 1000 and a timestamp of 500 give 1500; the event's accuracy is copied as well.
        return new SensorMeasurement(event.values[0], event.values[1], event.values[2],
                Clock.nanoEpochOffset + event.timestamp).setAccuracy(event.accuracy);
    }

    @Override
    protected SensorLog createLog(File logDir) {
        // The file name comes from the subclass, e.g. accel.dat, inside the given directory.
        return new SensorBinaryLogger(this, new File(logDir, logFileName()));
    }
}
