/*
 * Contract for a startable, stoppable sensor that pushes timestamped readings to an observer
 * collection that callers add to and remove from directly.
 */
package com.daltato.sensors;

import com.daltato.localizer.TimedEvent;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public interface SensorSource {
    public static interface SensorObserver {
        public void onReading(TimedEvent reading);
    }
    
    public void setLogDir(File logDir) throws IOException;
    
    public Collection<SensorObserver> getObservers();
    public void start();
    public void stop();
}
