/*
 * Base for sensor logs that subscribe to a sensor's readings while started and pass each reading
 * to its dispatch method with the log as target. start and stop must alternate; a second start, or
 * a stop without a start, throws IOException.
 */
package com.daltato.sensors;

import com.daltato.localizer.LocalizerInputEvent;
import com.daltato.localizer.TimedEvent;

import java.io.IOException;

public abstract class SensorLog extends LocalizerInputEvent implements SensorSource.SensorObserver {

    public static final SensorLog NONE = new NullSensorLog(null);

    private boolean started;
    private final SensorSource sensor;

    public SensorLog(SensorSource sensor) {
        this.sensor = sensor;
    }

    public void start() throws IOException {
        if (started) {
            throw new IOException("Log already started");
        }
        started = true;
        // onStart runs before subscribing, so output is ready before the first reading arrives;
        // stop does the reverse, unsubscribing before onStop.
        onStart();
        sensor.getObservers().add(this);
    }

    public void stop() throws IOException {
        if (!started) {
            throw new IOException("Log was never started");
        }
        started = false;
        sensor.getObservers().remove(this);
        onStop();
    }

    @Override
    public void onReading(TimedEvent sensorReading) {
        sensorReading.dispatch(this);
    }

    protected abstract void onStart() throws IOException;

    protected abstract void onStop() throws IOException;
}
