/*
 * Applies each operation to every added sensor in insertion order, fanning one observer or log
 * directory out to all of them.
 */
package com.daltato.sensors;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A convenience class wrapper for Sensor operations.
 */
public class SensorGroup {
    private final ArrayList<SensorSource> sensors = Lists.newArrayList();
    
    public void add(SensorSource sensor) {
        sensors.add(sensor);
    }
    
    public boolean isEmpty() {
        return sensors.isEmpty();
    }
    
    public void startAll() {
        for (SensorSource sensor : sensors) {
            // An exception from one sensor ends the loop, so later sensors are left untouched.
            sensor.start();
        }
    }
    
    public void stopAll() {
        for (SensorSource sensor : sensors) {
            sensor.stop();
        }
    }
    
    public void startLogging(File logDir) throws IOException {
        for (SensorSource sensor : sensors) {
            // Only sets each sensor's log directory; logging begins when the sensors start, and a
            // BaseSensor that is already running throws RuntimeException.
            sensor.setLogDir(logDir);
        }
    }
    
    public void addObserver(SensorSource.SensorObserver observer) {
        for (SensorSource sensor : sensors) {
            sensor.getObservers().add(observer);
        }
    }

    public void removeObserver(SensorSource.SensorObserver observer) {
        for (SensorSource sensor : sensors) {
            sensor.getObservers().remove(observer);
        }
    }
    
}
