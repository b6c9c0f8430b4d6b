package com.daltato.indoorlocation;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.daltato.service.LocalizerListener;
import com.daltato.service.LocalizerService;
import com.daltato.service.LocalizerServiceConnector;
import com.daltato.service.ProgressListener;
import com.daltato.service.data.LocalizerState;
import com.daltato.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * <p>
 * An indoor location manager provides access to the location service for determining indoor
 * position.
 */
public class IndoorLocationManager {

	/**
	 * Status of the indoor localization.
	 */
	public enum IndoorLocationStatus {
		/**
		 * STOPPED is the initial state. LOADING lasts until a download callback runs, or becomes
		 * STARTED at once when auto download is off.
		 */
		LOADING, STARTED, STOPPED
	}

	/**
	 * Listener interface for user login requests. Reports success or failure of login requests.
	 */
	public interface LoginListener {
		/** Invoked when the user is logged in */
		void onComplete();

		/** Invoked when the login fails */
		void onError(String error);
	}

	private static final String TAG = IndoorLocationManager.class.getSimpleName();

	/**
	 * The localizer service type.
	 */
	private static final String LOCALIZER_TYPE = LocalizerService.DEFAULT_LOCALIZER_TYPE.toString();

	/**
	 * Default configuration for the indoor localization service.
	 */
	public static final Configuration DEFAULT_CONFIGURATION = new Configuration();

	private final Context context;
	private final Configuration config;
	private final ServiceConnection serviceConnection;
	private final LocalizerServiceConnector localizerServiceController;

	private IndoorLocationStatus status;

	private final Map<IndoorLocationListener, ListenerTransport> listeners = Maps.newHashMap();

	/**
	 * Constructs a new {@code IndoorLocationManager} with the default configuration.
	 * 
	 * @param context the receiver's current context
	 * @param serviceConnection for handling the connection to the internal indoor localization
	 *            service
	 */
	public IndoorLocationManager(Context context, ServiceConnection serviceConnection) {
		this(context, DEFAULT_CONFIGURATION, serviceConnection);
	}

	/**
	 * Constructs a new {@code IndoorLocationManager} with the given configuration.
	 * 
	 * @param context the receiver's current context
	 * @param config the {@link Configuration} object
	 * @param serviceConnection for handling the connection to the internal indoor localization
	 *            service
	 */
	public IndoorLocationManager(Context context, Configuration config,
			ServiceConnection serviceConnection) {
		this.context = context;
		this.config = config;
		this.serviceConnection = serviceConnection;
		localizerServiceController = new LocalizerServiceConnector(context);
		// No listeners are registered yet, so nobody is notified of this initial status.
		setStatus(IndoorLocationStatus.STOPPED);
	}


	/**
	 * Binds to the indoor localization service.
	 */
	public void bind() {
		localizerServiceController.bind(internalServiceConnection);
	}

	/**
	 * Unbind from the indoor localization service.
	 */
	public void unbind() {
		localizerServiceController.unbind();
	}

	private final ServiceConnection internalServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "bound to internal service");
			// Settings are pushed before the client hears of the connection, so client calls made
			// from onServiceConnected already run with this configuration.
			setConfiguration();
			serviceConnection.onServiceConnected(className, service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// setStatus runs once per registered transport and notifies every listener each time:
			// with two listeners, each receives STOPPED twice. With no listeners the status is
			// left as it was.
			for (ListenerTransport transport : listeners.values()) {
				try {
					setStatus(IndoorLocationStatus.STOPPED);
					// The service has gone away, so DeadObjectException is expected here; it is
					// logged and the loop moves on to the next transport.
					localizerServiceController.getApi().unregisterListener(transport);
				} catch (DeadObjectException e) {
					Log.e(TAG, e.toString());
				} catch (RemoteException e) {
					throw new RuntimeException(e);
				}
			}
			// All registrations are dropped, so clients must call requestLocationUpdates again
			// after rebinding.
			listeners.clear();
			serviceConnection.onServiceDisconnected(className);
		}
	};

	private void setConfiguration() {
		try {
			// NO_STATIC_DATABASE is null, so this reference comparison is a null check; a null
			// path is never sent to the service.
			if (config.staticDatabasePath != Configuration.NO_STATIC_DATABASE) {
				localizerServiceController.getApi().setStaticDatabasePath(config.staticDatabasePath);
			}

			localizerServiceController.getApi().setWebLocationEnabled(config.enableWebLocation);
			localizerServiceController.getApi().setLocalizerType(LOCALIZER_TYPE);
			// DEFAULT_SCAN_RATE and SCAN_AS_FAST_AS_POSSIBLE are both -1, so the default
			// configuration scans as fast as possible.
			localizerServiceController.getApi().setWifiScanDelay(config.wifiScanDelay);
		} catch (DeadObjectException e) {
			// A dead service skips every setting after the call that failed.
			Log.e(TAG, e.toString());
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the description of the specified floor
	 * 
	 * @param floorKey unique string identifying the floor
	 * @return the description of the specified floor, or null if the service is dead
	 */
	public String getLocationDescription(String floorKey) {
		String result = null;
		try {
			result = localizerServiceController.getApi().getLocationDescription(floorKey);
		} catch (DeadObjectException e) {
			Log.e(TAG, e.toString());
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	/**
	 * <p>
	 * Starts indoor localization for the given location. When auto download is enabled, the
	 * location data is downloaded first.
	 */
	public void setLocation(String locationId) {
		try {
			setStatus(IndoorLocationStatus.LOADING);
			if (config.enableAutoDownload) {
				// Status stays LOADING until onError or onComplete below runs.
				localizerServiceController.getApi().downloadLocation(locationId, new ProgressListener.Stub() {
					@Override
					public void onProgress(long current, long total) throws RemoteException {
						Log.i(TAG, "downloading location " + locationId + ", progress=" + current
								+ "/" + total);						
					}

					@Override
					public void onPrepare(long current, long total) throws RemoteException {
						Log.i(TAG, "checking for new version of location " + locationId
								+ ", progress=" + current + "/" + total);						
					}

					@Override
					public void onError(String error) throws RemoteException {
						setStatus(IndoorLocationStatus.STOPPED);
						Log.e(TAG, error);						
					}

					@Override
					public void onComplete() throws RemoteException {
						// Localization starts only after the download completes. A RemoteException
						// thrown here leaves the callback without setting STOPPED.
						localizerServiceController.getApi().setLocation(locationId);
						setStatus(IndoorLocationStatus.STARTED);
					}
				});
			} else {
				// begin indoor localization
				localizerServiceController.getApi().setLocation(locationId);
				setStatus(IndoorLocationStatus.STARTED);

			}
		} catch (DeadObjectException e) {
			// A dead service is not reported to the caller; only the status becomes STOPPED.
			Log.e(TAG, e.toString());
			setStatus(IndoorLocationStatus.STOPPED);
		} catch (RemoteException e) {
			setStatus(IndoorLocationStatus.STOPPED);
			throw new RuntimeException(e);
		}
	}

	/**
	 * <p>
	 * Starts indoor localization for a group of locations. When auto download is enabled, the
	 * group data is downloaded first.
	 * 
	 * @param groupId identifier of the location group
	 */
	public void setLocationGroup(String groupId) {
		try {
			setStatus(IndoorLocationStatus.LOADING);
			if (config.enableAutoDownload) {
				localizerServiceController.getApi().downloadLocationGroup(groupId, new ProgressListener.Stub() {
					@Override
					public void onProgress(long current, long total) throws RemoteException {
						Log.i(TAG, "downloading location group " + groupId + ", progress="
								+ current + "/" + total);						
					}

					@Override
					public void onPrepare(long current, long total) throws RemoteException {
						Log.i(TAG, "checking for new version of location group" + groupId
								+ ", progress=" + current + "/" + total);						
					}

					@Override
					public void onError(String error) throws RemoteException {
						setStatus(IndoorLocationStatus.STOPPED);
						Log.e(TAG, error);						
					}

					@Override
					public void onComplete() throws RemoteException {
						localizerServiceController.getApi().setLocationGroup(groupId);
						setStatus(IndoorLocationStatus.STARTED);							
					}
				});

			} else {
				localizerServiceController.getApi().setLocationGroup(groupId);
				setStatus(IndoorLocationStatus.STARTED);
			}
		} catch (DeadObjectException e) {
			Log.e(TAG, e.toString());
			setStatus(IndoorLocationStatus.STOPPED);

		} catch (RemoteException e) {
			setStatus(IndoorLocationStatus.STOPPED);
			throw new RuntimeException(e);
		}
	}


	/**
	 * <p>
	 * Requests location updates from the indoor localization service for the given listener.
	 * 
	 * @throws IllegalArgumentException if listener is null
	 */
	public void requestLocationUpdates(IndoorLocationListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener==null");
		}

		try {
			synchronized (listeners) {
				// A repeated request for the same listener reuses its transport, so the service is
				// handed the same binder again and no second one is added.
				ListenerTransport transport = listeners.get(listener);
				if (transport == null) {
					transport = new ListenerTransport(listener);
				}
				listeners.put(listener, transport);
				// The map entry is stored before this call, so the listener stays in the map even
				// if the service turns out to be dead.
				localizerServiceController.getApi().registerListener(transport);
			}
		} catch (DeadObjectException e) {
			Log.e(TAG, e.toString());
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes all location updates for the specified IndoorLocationListener.
	 * 
	 * <p>
	 * Following this call, updates will no longer occur for this the listener.
	 * 
	 * @param listener listener object that no longer needs updates
	 * @throws IllegalArgumentException if listener is null
	 */
	public void removeUpdates(IndoorLocationListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener==null");
		}

		try {
			// An unknown listener is a no-op. The entry is removed before the service is told, so
			// it is gone locally even if unregistering fails.
			ListenerTransport transport;
			synchronized (listeners) {
				transport = listeners.remove(listener);
			}
			if (transport != null) {
				localizerServiceController.getApi().unregisterListener(transport);
			}
		} catch (DeadObjectException e) {
			Log.e(TAG, e.toString());
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the client indoor location status and notifies all listeners.
	 */
	private void setStatus(IndoorLocationStatus status) {
		this.status = status;
		// Listeners are called synchronously, in map order, on whichever thread changed the
		// status.
		IndoorLocationListener[] snapshot;
		synchronized (listeners) {
			snapshot = listeners.keySet().toArray(new IndoorLocationListener[0]);
		}
		for (IndoorLocationListener locationListener : snapshot) {
			locationListener.onStatusChanged(this.status);
		}
	}

	/**
	 * Log the user in to the remote service with the given username and password.
	 */
	public void login(String username, String password, final LoginListener listener) {
		try {
			// Only the error and completion callbacks reach the caller's listener. If the service
			// is dead, the listener is never called.
			localizerServiceController.getApi().login(username, password, new ProgressListener.Stub() {
				@Override
				public void onProgress(long current, long total) throws RemoteException {
				}

				@Override
				public void onPrepare(long current, long total) throws RemoteException {
				}

				@Override
				public void onError(String error) throws RemoteException {
					listener.onError(error);
				}

				@Override
				public void onComplete() throws RemoteException {
					listener.onComplete();
				}

			});
		} catch (DeadObjectException e) {
			Log.e(TAG, e.toString());
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unpacks a packaged static database into the "staticdb" folder of the external files
	 * directory.
	 */
	public static void extractPackagedDatabase(Context context, InputStream srcPackage)
			throws IOException {
		File destDir = new File(context.getExternalFilesDir(null), "staticdb");
		destDir.mkdirs();
		ZipUtil.unzip(srcPackage, destDir);
	}

	/**
	 * Forwards updates from the binder interface to the specified IndoorLocationListener.
	 */
	private class ListenerTransport extends LocalizerListener.LocalizerListenerStub {
		/**
		 * One instance per transport, refilled on every update: the listener always gets the same
		 * object, so it must copy any values it wants to keep.
		 */
		private final IndoorLocation indoorLocation = new IndoorLocation();
		private final IndoorLocationListener listener;
		/**
		 * Descriptions cached by location id, one cache per transport.
		 */
		private final Map<String, String> locationDescriptions = Maps.newHashMap();

		public ListenerTransport(IndoorLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void updateLocalizedState(LocalizerState localizerState) {
			indoorLocation.set(localizerState.poseEstimate);
			String locationDescription = getCachedLocationDescription(indoorLocation.getLocationId());
			indoorLocation.setLocationDescription(locationDescription);
			listener.onIndoorLocationChanged(indoorLocation);
		}

		private String getCachedLocationDescription(String checkId) {
			String value = null;
			// The check uses containsKey, so a null description returned by the service is cached
			// and never requested again.
			if (locationDescriptions.containsKey(checkId)) {
				value = locationDescriptions.get(checkId);
			} else {
				try {
					value = localizerServiceController.getApi().getLocationDescription(checkId);
					locationDescriptions.put(checkId, value);
				} catch (RemoteException e) {
					Log.d(TAG, Throwables.getStackTraceAsString(e));
				}
			}
			return value;
		}
	}

	/**
	 * A container for configuration parameters of the indoor localization service.
	 */
	public static class Configuration {

		/**
		 * Value of staticDatabasePath meaning that no static database is used.
		 */
		public static final String NO_STATIC_DATABASE = null;

		/**
		 * Scan delay value for scanning as fast as possible.
		 */
		public static final long SCAN_AS_FAST_AS_POSSIBLE = -1;

		/**
		 * The default scan delay of the service.
		 */
		public static final long DEFAULT_SCAN_RATE = -1;

		/**
		 * Download location data before starting localization.
		 */
		public boolean enableAutoDownload = false;

		/**
		 * Allow the library to use web location.
		 */
		public boolean enableWebLocation = true;

		/**
		 * Path of a static database to use, or NO_STATIC_DATABASE.
		 */
		public String staticDatabasePath = NO_STATIC_DATABASE;

		/**
		 * Delay between WiFi scans; SCAN_AS_FAST_AS_POSSIBLE (-1) by default.
		 */
		public long wifiScanDelay = DEFAULT_SCAN_RATE;
	}
}
