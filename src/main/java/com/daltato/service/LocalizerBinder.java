/*
 * Turns calls arriving through the LocalizerAidl interface into operations on the service's
 * localizer controller, database and callbacks. Most calls that change state are wrapped in a
 * Runnable and posted to the service's handler, so they run one at a time on that handler's thread
 * and return to the remote caller before they take effect. The queries for localizer types,
 * locations and location descriptions run directly on the calling thread instead. Location and
 * database changes stop the running localizer before the service reloads.
 */
package com.daltato.service;

import android.os.RemoteException;
import android.util.Log;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.daltato.datarun.config.LocalizerType;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.floor2.StaticFloorEnvironment;
import com.daltato.localizer.FloorConfigIndex;
import com.daltato.service.data.LocationConfigParcel;
import com.daltato.util.Clock;
import com.daltato.util.TypeConverters;

import java.io.IOException;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Bridge between the flat LocalizerAidl api and the useful daltato venue objects.
 */
class LocalizerBinder extends LocalizerAidl.LocalizerAidlStub {

  /**
   * Every method reaches the service through this field, and reads its handler, localizer,
   * database and callbacks when it is called or when its posted task runs.
   */
  final LocalizerService service;

  LocalizerBinder(LocalizerService service) {
    this.service = service;
  }

  @Override
  public void registerListener(final LocalizerListener listener) throws RemoteException {
    // The listener joins the controller's list only when the handler runs this task. The list
    // outlives stop and start because the controller holds it.
    service.handler.post(new Runnable() {
      @Override public void run() {
        service.localizer.addListener(listener);
      }
    });
  }

  @Override
  public void unregisterListener(final LocalizerListener listener) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        service.localizer.removeListener(listener);
      }
    });
  }

  @Override
  public List<String> getLocalizerTypes() throws RemoteException {
    // Runs on the caller's thread. While the localizer is stopped the controller returns an empty
    // set, so the list is empty.
    return TypeConverters.toStringList(service.localizer.getAvailableLocalizerTypes());
  }

  @Override
  public void setLocalizerType(final String localizerType) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        Log.d(LocalizerService.TAG, "switching localizer type to " + localizerType);
        // valueOf throws IllegalArgumentException for an unknown name. It is caught and logged on
        // the handler thread, not sent back to the remote caller.
        final LocalizerType type;
        try {
          // The name must match a LocalizerType constant exactly, case included.
          type = LocalizerType.valueOf(localizerType);
        } catch (IllegalArgumentException e) {
          Log.e(LocalizerService.TAG, "unknown localizer type " + localizerType);
          return;
        }
        service.localizer.setLocalizerType(Clock.nowNanos(), type);
      }
    });
  }

  @Override
  public List<LocationConfigParcel> getLocations() throws RemoteException {
    // Each stored configuration becomes a parcel holding only its id and description. An
    // IOException or TException from the database is rethrown as a RuntimeException on the calling
    // thread.
    List<LocationConfigParcel> locations = Lists.newArrayList();
    try {
      List<LocationConfiguration> locationConfigs = service.database.getAllLocationConfigs();
      for (LocationConfiguration config : locationConfigs) {
        locations.add(new LocationConfigParcel(config.id, config.description));
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (TException e) {
      throw new RuntimeException(e);
    }
    return locations;
  }

  @Override
  public void setLocation(final String locationId) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        // Stops the running localizer before the service applies the single-location selector;
        // setLocationGroup follows the same order with a group selector.
        service.stopLocalizer();
        service.updateLocations(LocationSelector.forLocation(locationId));
      }
    });
  }

  @Override
  public void setLocationConfig(String locationId) throws RemoteException {
    setLocation(locationId);
  }

  @Override
  public void resetParticles() throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        // A type change, even to the current type, puts fresh particles on the map.
        service.localizer.setLocalizerType(Clock.nowNanos(), service.localizer.localizerType);
      }
    });
  }

  @Override
  public void setLocationGroup(final String locationGroupId) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        service.stopLocalizer();
        service.updateLocations(LocationSelector.forGroup(locationGroupId));
      }
    });
  }

  @Override
  public void setStaticDatabasePath(final String path) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        // The localizer is stopped before the database path changes, in the same order as the
        // location changes.
        service.stopLocalizer();
        service.initDatabase(path, false);
      }
    });
  }

  public void publishPose() throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        // Asks the controller to emit the current localizer type event. Nothing happens while the
        // localizer is stopped.
        service.localizer.publishPose();
      }
    });
  }

  @Override
  public void downloadLocation(final String locationId, final ProgressListener listener) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        service.downloadLocation(locationId, listener);
      }
    });
  }

  @Override
  public void login(final String username, final String password, final ProgressListener listener) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        service.login(username, password, listener);
      }
    });
  }

  @Override
  public void setWebLocationEnabled(final boolean enable) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        // Only the enabled flag reaches the callbacks; whether posting starts or stops is decided
        // there.
        service.callbacks.onEnabledChanged(enable);
      }
    });
  }

  @Override
  public void setWifiScanDelay(final long scanDelayMillis) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        // The controller stores the delay even while stopped and applies it to the wifi scanner at
        // the next start.
        service.localizer.setScanDelay(scanDelayMillis);
      }
    });
  }

  @Override
  public void downloadLocationGroup(final String groupId, final ProgressListener listener) throws RemoteException {
    service.handler.post(new Runnable() {
      @Override public void run() {
        service.downloadLocationGroup(groupId, listener);
      }
    });
  }

  @Override
  public String getLocationDescription(String floorKey) throws RemoteException {
    // floorKey must be non-null because equals is called on it. The off-map floor key maps to the
    // fixed name GPS; any other key is matched against every floor of every stored location.
    String locationName = null;
    if (floorKey.equals(StaticFloorEnvironment.offMap.describe())) {
      locationName = "GPS";
    } else {
      try {
        // A lookup failure is logged and null is returned to the caller. The key is a floor key,
        // so the location is the one that holds that floor.
        for (LocationConfiguration loc : service.database.getAllLocationConfigs()) {
          for (FloorConfiguration floor : loc.floorConfigurations) {
            if (floorKey.equals(FloorConfigIndex.floorKeyOf(floor))) {
              // The loop keeps scanning after a match, so if two locations both hold the key, the
              // later one's description is returned. With no match the result stays null.
              locationName = loc.description;
            }
          }
        }
      } catch (IOException e) {
        Log.e(LocalizerService.TAG, Throwables.getStackTraceAsString(e));
      } catch (TException e) {
        Log.e(LocalizerService.TAG, Throwables.getStackTraceAsString(e));
      }
    }
    return locationName;
  }
}
