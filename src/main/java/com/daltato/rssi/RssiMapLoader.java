package com.daltato.rssi;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.MoreExecutors;
import com.daltato.hex.HexUtil;
import com.daltato.geo.fixedpoint.RssiMapMetadata;
import com.daltato.localizer.WifiIndependenceFilter.IndependentWifiScans;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.util.AccessPoint;
import com.daltato.util.ErrorHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Access point RSSI propagation maps, loaded either eagerly or lazily.
* <p/>
* This class is not thread safe.
*/
public class RssiMapLoader {

  private final Logger logger = LoggerFactory.getLogger(getClass());

  private final HashMap<Long, ApRssiCell> rssiCache = Maps.newHashMap();
  private final String rssiId;
  private final HashSet<Long> macAddresses;
  private final MapDataDownloader retriever;
  private final RssiLoader loader;

  /**
   * Not thread safe. With blocking, every listed map is fetched into the cache here and any
   * failure aborts construction.
   */
  private RssiMapLoader(
          MapDataDownloader resourceRetriever,
          RssiMapMetadata metadata,
          String rssiId,
          boolean blockUntilFetched) throws IOException {
    this.retriever = resourceRetriever;
    this.rssiId = rssiId;
    this.macAddresses = HexUtil.parseHexLongs(metadata.macAddresses);

    if (blockUntilFetched) {
      loader = new BlockingLoader();
    } else {
      loader = new AsyncLoader();
    }
    // Start requests for all maps ahead of time.
    for (long macAddress : macAddresses) {
      // The blocking loader fills the cache. The async one only starts a download, and the cache
      // is filled later by requestLoad.
      this.loader.preload(macAddress);
    }
  }

  public static MeasurementRegion create(
          MapDataDownloader resourceRetriever,
          RssiMapMetadata metadata,
          String rssiId,
          boolean blockUntilFetched) throws IOException {
    // The returned region is an inner object bound to this loader and its cache.
    return new RssiMapLoader(
            resourceRetriever,
            metadata,
            rssiId,
            blockUntilFetched)
            .new MeasurementRegion(metadata);
  }

  private interface RssiLoader {

    /**
     * Request loading for an AP RSSI map.
     */
    void requestLoad(long macAddress);

    /**
     * Load, or start downloading, an AP RSSI map ahead of time.
     *
     * @param macAddress the MAC address of the access point
     * @throws IOException if the map cannot be loaded
     */
    void preload(long macAddress) throws IOException;
  }

  private class BlockingLoader implements RssiLoader {

    @Override
    public void requestLoad(long macAddress) {
      // Every listed address was cached in the constructor, so a miss here breaks that rule.
      throw new AssertionError(
              "Rssi for " + macAddress + " should have been pre-loaded, how did we get here?");
    }

    @Override
    public void preload(long macAddress) throws IOException {
      loadNow(macAddress);
    }

    private ApRssiCell loadNow(Long
    macAddress)
            throws IOException {
      try {
        String mapFilenameSuffix = AccessPoint.formatMacAddress(macAddress);
        ApRssiCell loadedRssi = retriever.getApRssiMap(
                rssiId,
                mapFilenameSuffix);
        rssiCache.put(macAddress, loadedRssi);
        return loadedRssi;
      } catch (IOException e) {
        throw new IOException("Failed to load map for 0x" + AccessPoint.formatMacAddress(macAddress) + " " + Throwables.getStackTraceAsString(e));
      } catch (TException e) {
        throw new IOException(Throwables.getStackTraceAsString(e));
      }
    }
  }

  private class AsyncLoader implements RssiLoader {

    private final HashMap<Long, Future<ApRssiCell>> pendingLoads = Maps.newHashMap();

    /**
     * Request a non-blocking RSSI map load.
     */
    @Override
    public void requestLoad(final long macAddress) {
      // Repeated misses while a load is pending reuse the same future, but each adds another
      // listener; each one stores the same result.
      final Future<ApRssiCell> pending = startLoad(macAddress);
      // If the future is already done, the listener runs inside this call, which the second cache
      // lookup in getRssi relies on.
      JdkFutureAdapters.listenInPoolThread(pending).addListener(
              new Runnable() {
                @Override
                public void run() {
                  synchronized (rssiCache) {
                    // Removed before storing, so a failed load can be retried on the next miss.
                    pendingLoads.remove(macAddress);
                    storeLoaded(macAddress, pending);
                  }
                }
              },
              MoreExecutors.directExecutor());
    }

    @Override
    public void preload(long macAddress) throws IOException {
      String mapFilenameSuffix = AccessPoint.formatMacAddress(macAddress);
      try {
        retriever.downloadApRssiMap(rssiId, mapFilenameSuffix);
      } catch (TException e) {
        throw new IOException(Throwables.getStackTraceAsString(e));
      }
    }

    /**
     * Begin an asynchronous map load. Will cache pending loads across calls.
     */
    private Future<ApRssiCell> startLoad(Long macAddress) {
      Future<ApRssiCell> loadingRssi = this.pendingLoads.get(macAddress);
      if (loadingRssi == null) {
        String mapFilenameSuffix = AccessPoint.formatMacAddress(macAddress);
        loadingRssi = retriever.downloadApRssiMapAsync(rssiId, mapFilenameSuffix);
        pendingLoads.put(macAddress, loadingRssi);
      }
      return loadingRssi;
    }

    /**
     * Try to synchronously read the result from a future, when it's complete.
     */
    private void storeLoaded(Long macAddress, Future<ApRssiCell> loading) {
      try {
        ApRssiCell rssi = loading.get();
        rssiCache.put(macAddress, rssi);
      } catch (ExecutionException e) {
        // On failure nothing is cached; getRssi keeps returning null and requests again.
        ErrorHandler.report(e);
        logger.error("Failed at loading rssi for " + macAddress, e);
      } catch (InterruptedException e) {
        logger.warn(
                "Interrupted loading rssi for " + macAddress + "; " +
                "there's nothing to cancel this so how did this happen?",
                e);
      }
    }
  }


  /**
   * Attempts to look up the RSSI for an access point.
   * <p/>
   * On cache miss, this will issue a load request for this AP's RSSI map.
   */
  private ApRssiCell getRssi(long macAddress) {
    // Addresses absent from the metadata never trigger a load.
    if (!macAddresses.contains(macAddress))
      return null;

    // With the async loader this returns null until the download finishes, so early scans see
    // missing cells.
    synchronized (rssiCache) {
      ApRssiCell rssi = rssiCache.get(macAddress);
      if (rssi == null) {
        // If it's not in the cache, request a load.
        loader.requestLoad(macAddress);
        // In case the request completes on the same thread.
        rssi = rssiCache.get(macAddress);
      }
      return rssi;
    }
  }

  private class MeasurementRegion extends CachedRssiRegion {

    public MeasurementRegion(RssiMapMetadata metadata) {
      super(metadata);
    }

    /**
     * Given an observation, find all the RSSI data available.
     * <p/>
     * On cache miss, this will issue a load request for this AP's RSSI map.
     */
    @Override
    public ApRssiCell[] lookupRssi(IndependentWifiScans wifiMeasurement) {
      // The output is aligned with the scan entries; unknown or not yet loaded access points give
      // null.
      ApRssiCell[] output = new ApRssiCell[wifiMeasurement.entries.size()];
      for (int i = 0; i < output.length; ++i) {
        Long macAddress = wifiMeasurement.entries.get(i).mac;
        output[i] = getRssi(macAddress);
      }
      return output;
    }
  }

  public static LocalJointRssiRegion load(
          MapDataDownloader resourceRetriever,
          String rssiId)
          throws IOException, TException {
    MeasurementRegion meas = null;
    // A null or empty id yields a null region instead of an exception.
    if (!Strings.isNullOrEmpty(rssiId)) {
      RssiMapMetadata mapMetadata =
              resourceRetriever.getRssiMetadata(rssiId);
      meas = create(resourceRetriever, mapMetadata, rssiId, true);
    }

    return meas;
  }

  public static LocalJointRssiRegion loadLazily(MapDataDownloader resourceRetriever, String rssiId) throws IOException, TException {
    MeasurementRegion meas = null;
    if (!Strings.isNullOrEmpty(rssiId)) {
      RssiMapMetadata mapMetadata = resourceRetriever.downloadRssiMetadata(rssiId);
      meas = create(resourceRetriever, mapMetadata, rssiId, false);
    }

    return meas;
  }

}
