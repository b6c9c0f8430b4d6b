/*
 * Runs when the activity binds to the localizer service. It replays the stored location id and
 * localizer type into the service, then registers the activity's state callback so pose updates
 * start arriving, and unregisters that callback on disconnect. The activity's client and callback
 * are read when these callbacks fire, not at construction.
 */
package com.daltato.service.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.daltato.datarun.config.LocalizerType;

/**
 * Service connection that hands the stored location and localizer type to the service
 * and registers the activity's state callback.
 *
 */
class LocalizerServiceConnection implements ServiceConnection {
  final LocalizerPreferencesActivity activity;

  LocalizerServiceConnection(LocalizerPreferencesActivity activity) {
    this.activity = activity;
  }

  /*
   * Set up location and type from the stored preferences and register the state listener.
   * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
   */
  @Override public void onServiceConnected(ComponentName name, IBinder service) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    String locationId = sharedPreferences.getString("localizer_pref_location", null);
    // With no stored location the service keeps whatever location it already has.
    if (null != locationId) {
      try {
        activity.localizerClient.getApi(true).setLocationConfig(locationId);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    // With nothing stored, the type defaults to MULTIPHONE's name, so a first connection still
    // sends a type.
    String localizerType = sharedPreferences.getString("localizer_pref_type",
        LocalizerType.MULTIPHONE.toString());
    if (null != localizerType) {
      try {
        activity.localizerClient.getApi(true).setLocalizerType(localizerType);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

    try {
      // Each step catches its own RemoteException and prints it, so a failure in one step does not
      // skip the steps after it.
      activity.localizerClient.getApi(false).registerListener(activity.stateCallback);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override public void onServiceDisconnected(ComponentName name) {
    try {
      // The same stateCallback instance registered on connect is removed here.
      activity.localizerClient.getApi(false).unregisterListener(activity.stateCallback);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }
}
