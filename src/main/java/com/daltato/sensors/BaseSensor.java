/*
 * Provides the start/stop lifecycle, the observer list and optional logging shared by sensors,
 * while subclasses supply the hardware hooks and the log writer. start and stop are final and use
 * the running flag to ignore repeated calls. Logging is turned on before the subclass starts
 * producing readings and off only after it stops. setLogDir must be called while stopped, and
 * until then the log is one that does nothing.
 */
package com.daltato.sensors;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.daltato.localizer.TimedEvent;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSensor implements SensorSource {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private boolean running;
    private SensorLog logSink = SensorLog.NONE;
    /**
     * getObservers hands out this list itself, so callers add and remove directly; an observer
     * added twice is notified twice.
     */
    private final List<SensorObserver> observers = Lists.newArrayList();

    public void notifyObservers(TimedEvent sensorReading) {
        for (SensorObserver observer : observers) {
            observer.onReading(sensorReading);
        }
    }

    protected void logObserverSummary() {
        logger.debug("notifyObservers by {} to " + observers.size() + " observers {}", this, Joiner.on("/").join(observers));
    }

    @Override
    public Collection<SensorObserver> getObservers() {
        return observers;
    }

    @Override
    public final void start() {
        if (running) {
            logger.warn("Attempting to start an already running sensor! Ignoring.");
        } else {
            running = true;
            try {
                // Starting the log subscribes it as an observer before onStart, so the first
                // reading is logged; a log failure is only logged, and the sensor still starts.
                logSink.start();
            } catch (IOException ex) {
                logger.error("Couldn't start logging for sensor " + this, ex);
            }
            onStart();
        }
    }

    @Override
    public final void stop() {
        if (!running) {
            logger.warn("Attempting to stop an already stopped sensor! Ignoring.");
        } else {
            // The hardware stops before the log, so the log stays attached for every reading
            // produced up to the stop.
            onStop();
            try {
                logSink.stop();
            } catch (IOException ex) {
                logger.error("Couldn't stop logging for sensor " + this, ex);
            }
            running = false;
        }
    }
    
    @Override
    public final void setLogDir(File outputDir) {
        if (running) {
            throw new RuntimeException("Attempted to switch log directories while sensor is already going.  This is not supported.");
        }
        // The new log takes effect at the next start.
        logSink = createLog(outputDir);
    }

    protected abstract SensorLog createLog(File outputDir);
    protected abstract void onStart();
    protected abstract void onStop();
}
