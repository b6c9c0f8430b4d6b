/*
 * Starts and stops the LocationPoster that sends this phone's location to a web session, following
 * a three-state machine kept in state. A start request made while disabled is parked as
 * START_REQUESTED and carried out when onEnabledChanged turns posting on. A running poster is
 * observed through a LocalizerCallbackAdapter and attached to the controller's localizer.
 */
package com.daltato.service;

import android.util.Log;

import com.daltato.activity.LocationPoster;
import com.daltato.occupancy.PhoneSession;
import com.daltato.sensors.device.DeviceInfo;
import com.daltato.util.PhoneColors;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Controls state of the web location thread.
 */
class WebLocationController implements LocalizerService.LocalizerCallbacks {

  final LocalizerService service;
  private final LocationPoster.LocationObserver listener = new LocalizerCallbackAdapter(this);
  public DefaultHttpClient httpClient;
  private LocationPoster webLocationThread;

  /**
   * Posting is enabled by default, and the machine begins in STOPPED.
   */
  private boolean enabled = true;
  private LocalizerService.ServiceState state = LocalizerService.ServiceState.STOPPED;

  WebLocationController(LocalizerService service) {
    this.service = service;
  }

  @Override
  public void onStart() {
    Log.d(LocalizerService.TAG, "Starting web location thread");
    switch (state) {
    case STOPPED:
      if (enabled) {
        state = LocalizerService.ServiceState.STARTED;
        DeviceInfo phoneInfo = new DeviceInfo(service);
        // The wifi MAC address serves as the phone id and also picks the phone color.
        String phoneId = phoneInfo.getWifiMacAddress();
        int phoneColor = PhoneColors.colorFor(phoneId);
        // httpClient is set only by onHttpClientReady, so that must run before any enabled start.
        if (httpClient == null) {
          // Can't be null unless we start posting web location before login.
          throw new AssertionError("must have a logged-in http client before starting posting web locations");
        }
        webLocationThread = new LocationPoster(new PhoneSession(phoneId, phoneColor, httpClient));
        webLocationThread.addObserver(listener);
        webLocationThread.start();
        service.localizer.setWebLocationThread(webLocationThread);
      } else {
        state = LocalizerService.ServiceState.START_REQUESTED;
      }
      break;
    case STARTED:
      Log.w(LocalizerService.TAG, "Web location is already started");
      break;
    case START_REQUESTED:
      Log.w(LocalizerService.TAG, "Web location is already requested to started");
      break;
    }
  }

  @Override
  public void onStop() {
    Log.d(LocalizerService.TAG, "Stopping web location thread");
    switch (state) {
    case START_REQUESTED:
      state = LocalizerService.ServiceState.STOPPED;
      break;
    case STARTED:
      state = LocalizerService.ServiceState.STOPPED;
      // Teardown reverses onStart: detach from the localizer, drop the observer, stop the thread,
      // then forget it.
      service.localizer.clearWebLocationThread();
      webLocationThread.removeObserver(listener);
      webLocationThread.stop();
      webLocationThread = null;
      break;
    case STOPPED:
      Log.w(LocalizerService.TAG, "Web location is already stopped");
      break;
    }
  }

  @Override
  public void onEnabledChanged(boolean enabled) {
    if (this.enabled == enabled) {
      // No change
    } else {
      this.enabled = enabled;
      // START_REQUESTED is reached only while disabled, so a change here means posting was just
      // enabled, and resetting to STOPPED lets onStart take its enabled branch. Disabling while
      // STARTED only records the flag.
      if (state == LocalizerService.ServiceState.START_REQUESTED) {
        state = LocalizerService.ServiceState.STOPPED;
        onStart();
      }
    }
  }

  @Override
  public void onHttpClientReady(DefaultHttpClient httpClient) {
    this.httpClient = httpClient;
  }
}
