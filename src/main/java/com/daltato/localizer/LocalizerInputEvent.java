/*
 * Abstract base whose four input callbacks throw UnsupportedOperationException by default: Wi-Fi
 * scans, magnetometer, accelerometer and localizer type change. A subclass overrides only the
 * inputs it handles. Any other kind of input delivered to it then fails at the call instead of
 * being silently ignored.
 */
package com.daltato.localizer;

import com.daltato.datarun.config.LocalizerType;
import com.daltato.geo.magnetic.SensorMeasurement;
import com.daltato.multilocation.LocalizerFactory;
import com.daltato.util.AccessPoint;

/**
 * Base for handlers of localizer inputs; every input not overridden throws.
 */
public abstract class LocalizerInputEvent {
    public void onWifiScans(long timestampNanos, Iterable<AccessPoint> entries) {
        throw new UnsupportedOperationException("Not implemented. You shouldn't be misusing your LocalizerInputEvents.");
    }

    public void onMagnetometer(SensorMeasurement mag) {
        throw new UnsupportedOperationException("Not implemented. You shouldn't be misusing your LocalizerInputEvents.");
    }

    public void onAccelerometer(SensorMeasurement accel) {
        throw new UnsupportedOperationException("Not implemented. You shouldn't be misusing your LocalizerInputEvents.");
    }

    public void onTypeChanged(long timestampNanos, LocalizerType newLocalizerType, LocalizerFactory universe) {
        throw new UnsupportedOperationException("Not implemented. You shouldn't be misusing your LocalizerInputEvents.");
    }

}
