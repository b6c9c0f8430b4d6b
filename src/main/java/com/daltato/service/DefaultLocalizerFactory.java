/*
 * Supplies the default way for LocalizerController to build its localizer: each create call
 * assembles a LocalizerSetup with new accelerometer, magnetometer and wifi-result sensors and
 * builds it against the given floor manager.
 */
package com.daltato.service;

import android.content.Context;

import com.daltato.activity.LocalizerSetup;
import com.daltato.floor2.FloorManager;
import com.daltato.localizer.AbstractLocalizer;
import com.daltato.sensors.AndroidSensor.AccelerometerSensor;
import com.daltato.sensors.AndroidSensor.MagnetometerSensor;
import com.daltato.sensors.wifi.WifiScanResultReceiver;
import com.daltato.sensors.wifi.WifiScannerContinuous;

/**
 * Used to build a localizer.
 */
final class DefaultLocalizerFactory implements LocalizerController.LocalizerFactory {

  @Override
  public AbstractLocalizer create(Context context, FloorManager envLoader, WifiScannerContinuous wifiScanner) {
    // The wifi sensor wraps the caller's scanner rather than a new one, so the scan delay the
    // controller sets on that scanner reaches it.
    AbstractLocalizer localizer =
        new LocalizerSetup()
            .addSensor(new AccelerometerSensor(context), false)
            .addSensor(new MagnetometerSensor(context), false)
            .addSensor(new WifiScanResultReceiver(wifiScanner), false)
            .setContext(context)
            .build(envLoader);
    return localizer;
  }
}
