package com.daltato.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Utility class for locating and binding to the localizer service.  In the case
 * where the service cannot be found or bound, {@link #getApi(boolean)} can return a no-op object so
 * clients don't have to null-check everything.  Callers can find out whether the service is actually
 * active via {@link #isServiceRunning}, and also install {@link ServiceConnection} callbacks that will
 * be invoked upon bind and unbind.
 */
public class LocalizerServiceConnector {

  private static final String TAG = LocalizerServiceConnector.class.getSimpleName();
  /**
   * A single shared no-op, returned by getApi(true) whenever no api is bound.
   */
  private static final LocalizerAidl.LocalizerAidlStub NULL_API = new NoOpLocalizerService();

  private final Context context;
  /** The service's action, and its component: a service intent must name it. */
  private final Intent serviceIntent;

  private LocalizerAidl api;
  private ConnectionForwarder connection;
  private boolean bound;

  public LocalizerServiceConnector(Context context) {
    this.context = context;
    this.serviceIntent = new Intent(LocalizerService.SERVICE_INTENT).setClass(context, LocalizerService.class);
  }

  public boolean isServiceRunning() {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE keeps the running-service list from being truncated before the class-name
    // match.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (LocalizerService.class.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }
  
  public void startLocalizerService() {
    Log.d(TAG, "Starting localizer service...");
    // startService returns null when no matching service can be found.
    ComponentName componentName = context.startService(serviceIntent);
    if (componentName == null) {
      Log.d(TAG, "Localizer service failed to start");
    } else {
      Log.d(TAG, "Localizer service started, component=" + componentName);
    }
  }

  public void stopLocalizerService() {
    // The service cannot be stopped until we unbind from it
    unbind();
    // stopService returns false when no matching service was running.
    boolean stopped = context.stopService(serviceIntent);
    if (stopped) {
      Log.d(TAG, "Localizer service stopped");
    } else {
      Log.d(TAG, "Localizer service failed to stop");
    }
  }

  public void bind(ServiceConnection callback) {
    // Calling this while already bound does nothing, so a later callback is ignored until unbind.
    if (!bound) {
      Log.d(TAG, "Binding to service...");
      // Replaced on every bind. unbind passes this latest instance to unbindService.
      connection = new ConnectionForwarder(callback);
      // Begin binding.  Callback onServiceConnected will assign api when finished
      bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
      if (!bound) {
        Log.w(TAG, "Couldn't bind to localizer service");
      } else {
        Log.i(TAG, "Bound to localizer service");  
      }
    }
  }

  public void bindIfRunning(ServiceConnection callback) {
    if (isServiceRunning()) {
      bind(callback);
    }
  }

  /**
   * Unbind from the service but do not stop it, leaving it running in the background.
   */
  public void unbind() {
    if (bound) {
      Log.d(TAG, "Unbinding from service...");
      context.unbindService(connection);
      bound = false;
      api = null;
    }
  }

  /**
   * Returns the {@link LocalizerAidl} object hosted by the service, or null if the service is not
   * running or service binding is not complete.
   */
  public LocalizerAidl getApi() {
    return getApi(false);
  }

  /** Queries the localizer API, allowing the caller to either get back a no-op object or null. */
  public LocalizerAidl getApi(boolean alwaysNonNull) {
    // api is non-null only between onServiceConnected and onServiceDisconnected.
    if (api != null) {
      return api;
    } else if (alwaysNonNull) {
      Log.w(TAG, "Returning null api");
      return NULL_API;
    } else {
      return null;
    }
  }

  /**
   * A {@link ServiceConnection} that performs its default duties and forwards notification events
   * to the delegate provided in the constructor.
   */
  private class ConnectionForwarder implements ServiceConnection {

    private final ServiceConnection delegate;

    public ConnectionForwarder(ServiceConnection wrapped) {
      delegate = wrapped;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Log.i(TAG, "Service connection established, component=" + name.getShortClassName());
      // api is assigned before the delegate runs, so the delegate can already call getApi.
      api = LocalizerAidl.LocalizerAidlStub.asInterface(service);
      delegate.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.i(TAG, "Service connection closed");
      // The delegate is notified before api is cleared, so it can still read api during the
      // callback.
      delegate.onServiceDisconnected(name);
      api = null;
    }
  }
}
