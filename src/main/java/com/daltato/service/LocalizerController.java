/*
 * Owns the lifecycle of one localizer at a time: start resolves the chosen locations, loads their
 * floors and builds a localizer through the factory, and stop detaches it and drops it. A non-null
 * localizer field is the only sign of being started. The type, scan delay and web poster settings
 * are kept across stop and start, so the next start reuses them. Registered listeners receive pose
 * updates through a LocalizerStateRelay, which reads the listeners list directly.
 */
package com.daltato.service;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Throwables;
import com.daltato.activity.LocationPoster;
import com.daltato.datarun.config.LocalizerType;
import com.daltato.floor2.FloorManager;
import com.daltato.localizer.AbstractLocalizer;
import com.daltato.localizer.PoseObserver;
import com.daltato.localizer.TimedEvent;
import com.daltato.occupancy.MeasurementListener;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.sensors.wifi.WifiScannerContinuous;
import com.daltato.util.Clock;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.thrift.TException;

/**
 * Wrapper around the localizer that reports results to registered localizer listeners.
 */
public class LocalizerController {

  private final String TAG = getClass().getSimpleName();
  public static final LocalizerFactory DEFAULT_FACTORY = new DefaultLocalizerFactory();

  private final LocalizerFactory factory;
  private final Context context;
  private final MapDataDownloader resourceRetriever;
  private final FloorManager envLoader;
  private final WifiScannerContinuous wifiScanner;

  /**
   * Vector methods are synchronized. The relay iterates this list and removes dead listeners
   * through the iterator.
   */
  final List<LocalizerListener> listeners = new Vector<LocalizerListener>();
  public MeasurementListener localizer;
  public LocationPoster webLocationThread = null;

  private com.daltato.multilocation.LocalizerFactory locationEnvironment;
  public LocalizerType localizerType = LocalizerService.DEFAULT_LOCALIZER_TYPE;
  /**
   * Stays -1 until setScanDelay is called; configureLocalizer hands whatever value is held to the
   * scanner on every start.
   */
  public long scanDelayMillis = -1;

  /**
   * One relay for the controller's lifetime: it is passed to onEvent on each start and to onUpdate
   * on stop.
   */
  private final PoseObserver localizerListener = new LocalizerStateRelay(this);

  public boolean isStarted() {
    return localizer != null;
  }


  public LocalizerController(LocalizerFactory factory, FloorManager envLoader, Context context, MapDataDownloader resourceRetriever, WifiScannerContinuous wifiScanner) {
    this.factory = factory;
    this.context = context;
    this.resourceRetriever = resourceRetriever;
    this.envLoader = envLoader;
    this.wifiScanner = wifiScanner;
  }

  public LocalizerController(Context context, FloorManager envLoader,  MapDataDownloader resourceRetriever, WifiScannerContinuous wifiScanner) {
    this(DEFAULT_FACTORY, envLoader, context, resourceRetriever, wifiScanner);
  }

  public boolean start(LocationSelector locations) {
    Log.d(TAG, "starting localizer");
    // A second start while running ignores the new selector and still returns true.
    if (isStarted()) {
      Log.w(TAG, "localizer is already started");
    } else {
      try {
        // resolveEnvironment must come before applyEnvironment, because it fills the selector
        // fields that applyEnvironment reads. An IOException or TException from either becomes a
        // RuntimeException carrying the stack trace text.
        locationEnvironment = locations.resolveEnvironment(resourceRetriever);
        locations.applyEnvironment(envLoader);
        configureLocalizer();
      } catch (IOException e) {
        throw new RuntimeException(Throwables.getStackTraceAsString(e));
      } catch (TException e) {
        throw new RuntimeException(Throwables.getStackTraceAsString(e));
      }
    }
    return true;
  }

  private void configureLocalizer() {
    // The scanner's delay is set before the localizer is created. The relay and any web poster are
    // attached before the first onMeasurement and onScan calls, which share one timestamp.
    wifiScanner.setScanDelay(scanDelayMillis);
    localizer = factory.create(context, envLoader, wifiScanner);
    localizer.onEvent(localizerListener);
    if (webLocationThread != null) {
      localizer.onEvent(webLocationThread);
    }
    long now = Clock.nowNanos();
    localizer.onMeasurement(now, localizerType, locationEnvironment);
    localizer.onScan(now, locationEnvironment);
  }

  public void stop() {
    Log.d(TAG, "stopping localizer");
    if (!isStarted()) {
      Log.w(TAG, "localizer is already stopped");
    } else {
      // The relay given to onEvent in configureLocalizer is handed to onUpdate before the
      // localizer is flushed and dropped.
      localizer.onUpdate(localizerListener);
      localizer.flush();
      localizer = null;
      // This check only logs when the shared scanner reports it is not stopped after teardown.
      if (!wifiScanner.isStopped()) {
        Log.w(TAG, "Wifi scanner is still running!  Someone left an observer behind.");
      }
    }
  }

  public void setLocalizerType(long seq, LocalizerType type) {
    // The type is recorded even while stopped, so the next start uses it. seq is passed on as the
    // event time.
    this.localizerType = type;
    if (isStarted()) {
      localizer.onMeasurement(seq, localizerType, locationEnvironment);
    }
  }

  public void setWebLocationThread(LocationPoster webLocationThread) {
    // Clearing first hands any previous poster to onUpdate, so a running localizer never keeps two
    // posters through this method.
    clearWebLocationThread();
    this.webLocationThread = webLocationThread;
    if (isStarted()) {
      localizer.onEvent(webLocationThread);
    }
  }

  public void clearWebLocationThread() {
    if (isStarted() && webLocationThread != null) {
      localizer.onUpdate(webLocationThread);
    }
    webLocationThread = null;
  }

  public void setScanDelay(long millis) {
    this.scanDelayMillis = millis;
    if (isStarted()) {
      wifiScanner.setScanDelay(millis);
    }
  }

  public interface LocalizerFactory {
    public AbstractLocalizer create(Context context, FloorManager envLoader, WifiScannerContinuous wifiScanner);
  }

  public Set<LocalizerType> getAvailableLocalizerTypes() {
    return isStarted() ? localizer.getActiveSources() : Collections.<LocalizerType>emptySet();
  }

  public void addListener(LocalizerListener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(LocalizerListener listener) {
    this.listeners.remove(listener);
  }

  public void publishPose() {
    if (isStarted()) {
      localizer.onStatus(new TimedEvent.LocalizerTypeEvent(Clock.nowNanos(), localizerType, locationEnvironment));
    }
  }
}
