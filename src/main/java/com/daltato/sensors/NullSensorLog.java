/*
 * A do-nothing log: overriding start and stop skips the started check and observer registration,
 * so its null sensor is never touched.
 */
package com.daltato.sensors;

import com.daltato.localizer.TimedEvent;

final class NullSensorLog extends SensorLog {
    NullSensorLog(SensorSource sensor) {
        super(sensor);
    }

    @Override
    public void start() {
        
    }

    @Override
    public void stop() {
        
    }

    @Override
    public void onReading(TimedEvent sensorReading) {
        
    }
    @Override
    public void onStart() { }

    @Override
    public void onStop() { }
    
}
