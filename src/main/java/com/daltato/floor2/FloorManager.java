/*
 * Tracks which floor environments are ready and which are still loading, keyed by floor id.
 * updateFloors compares the wanted set of floors against both: it drops loaded floors that are no
 * longer wanted, cancels their pending loads, and starts loads for the rest. The loader picked in
 * the constructor does the work. The blocking loader fills loadedFloors before returning. The
 * async loader submits a download-and-build task and moves its result into loadedFloors from a
 * completion listener. Lookups of an absent floor, including one still loading, return the off-map
 * sentinel.
 */
package com.daltato.floor2;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.MoreExecutors;
import com.daltato.datarun.model.FloorConfiguration;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.localizer.FloorConfigIndex;
import com.daltato.occupancy.ImageLoaderFactory;
import com.daltato.resource.download.MapDataDownloader;
import com.daltato.stats2.MetricRegistry;
import com.daltato.datarun.ResourceStore;
import com.daltato.util.ErrorHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that manages loading floors.
 *
 */
public class FloorManager {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returned by getFloorOrDefault for every key missing from the map, so callers never get null.
     */
    static final FloorEnvironment defaultFloor = StaticFloorEnvironment.offMap;

    /**
     * In-flight async loads by floor id; entries leave either when updateFloors cancels them or
     * when the completion listener moves the result into loadedFloors.
     */
    private final Map<String, Future<StaticFloorEnvironment>> loadingFloors = Maps.newConcurrentMap();
    private final ImageLoaderFactory imageLoaderFactory;
    private final FloorLoader floorLoader;
    private final MapDataDownloader resourceRetriever;

    private final Random random;

    /**
     * Floors ready for use; read by getFloor and isLoaded, written by the loaders and pruned by
     * updateFloors.
     */
    private final ConcurrentMap<String, StaticFloorEnvironment> loadedFloors;

    public FloorManager(
            final ImageLoaderFactory imageLoaderFactory,
            final MapDataDownloader resourceRetriever,
            final Random rand,
            final boolean blockingLoads)
    {
        this.imageLoaderFactory = imageLoaderFactory;

        // Blocking mode loads on the calling thread inside updateFloors; otherwise loads run as
        // tasks on the downloader.
        if (blockingLoads) {
            this.floorLoader = new BlockingFloorLoader();
        } else {
            this.floorLoader = new AsyncFloorLoader();
        }
        this.resourceRetriever = resourceRetriever;

        random = rand;
        loadedFloors = Maps.newConcurrentMap();
        // Registers an anonymous Metric that overrides nothing under the LOCATION_LOADER key.
        MetricRegistry.register(MetricRegistry.MetricKey.LOCATION_LOADER, new MetricRegistry.Metric() {
        });
    }

    public FloorEnvironment getFloor(String floor) {
        return getFloorOrDefault(floor, loadedFloors);
    }

    /**
     * Static so it can be used with any map of loaded floors, not only this manager's.
     */
    public static FloorEnvironment getFloorOrDefault(String floor, Map<String, StaticFloorEnvironment> loadedFloors) {
        FloorEnvironment floorEnvironment = loadedFloors.get(floor);
        return floorEnvironment == null ? FloorManager.defaultFloor : floorEnvironment;
    }

    public boolean isLoaded(LocationConfiguration location) {
        final String floorKey;
        // getOnlyElement throws if the location has zero or more than one floor configuration, so
        // this only works for single-floor locations.
        floorKey = FloorConfigIndex.floorKeyOf(
                Iterables.getOnlyElement(location.floorConfigurations)
        );
        return loadedFloors.containsKey(floorKey);
    }

    /**
     * Read-only view, not a copy: later loads and unloads show through it.
     */
    public Map<String, StaticFloorEnvironment> getLoadedFloors() {
        return Collections.unmodifiableMap(loadedFloors);
    }

    public Random getRandom() {
        return random;
    }

    /**
     * Example: loaded {A,B}, loading {C}, wanted {B,C,D} removes A, leaves B and C alone and
     * starts D. Synchronized on the manager, which the async completion listener also locks, so a
     * finishing load cannot store itself halfway through an update.
     */
    public synchronized void updateFloors(Map<String, FloorConfiguration> nextPossibleFloors) {

        // Unload floors that we don't care about now.
        Set<String> loadedFloorsToRemove = Sets.difference(loadedFloors.keySet(), nextPossibleFloors.keySet());
        for (String floorToRemove : loadedFloorsToRemove) {
            loadedFloors.remove(floorToRemove);
        }

        // Unload floors that were maybe loading but are not anymore
        Set<String> loadingFloorsToRemove = Sets.difference(loadingFloors.keySet(), nextPossibleFloors.keySet());
        for (String floorToRemove : loadingFloorsToRemove) {
            Future<StaticFloorEnvironment> loading = loadingFloors.remove(floorToRemove);
            if (loading != null) {
                // Interrupts the task if it is running; because the entry is already gone, the
                // listener's identity check will discard any result.
                loading.cancel(true);
            }
        }

        // Load floors that need to be loaded. Don't load things that are already loading or loaded
        Set<String> floorsToLoad = Sets.difference(nextPossibleFloors.keySet(), loadedFloors.keySet());
        // Also excludes in-flight floors so a slow load is not started twice.
        floorsToLoad = Sets.difference(floorsToLoad, loadingFloors.keySet());
        for (String floorId : floorsToLoad) {
            FloorConfiguration floorConfig = nextPossibleFloors.get(floorId);
            floorLoader.loadFloor(floorId, floorConfig);
        }
    }

    private interface FloorLoader {
        void loadFloor(String floorId, FloorConfiguration config);
    }

    private class AsyncFloorLoader implements FloorLoader {

        @Override
        public void loadFloor(final String floorId, final FloorConfiguration floorConfig) {
            if (loadingFloors.containsKey(floorId)) {
                logger.debug("Already loading floor {}, skipping", floorId);
                return;
            }
            final Future<StaticFloorEnvironment> floor = loadAsync(floorConfig);
            // Stored before the listener is attached, and the caller holds the manager lock, so
            // the listener always finds this entry when it runs.
            loadingFloors.put(floorId, floor);
            // listenInPoolThread waits on the plain Future from a pool thread, and directExecutor
            // runs the callback on that same thread once the load finishes.
            JdkFutureAdapters.listenInPoolThread(floor).addListener(new Runnable() {
                @Override
                public void run() {
                    synchronized (FloorManager.this) {
                        // Stores the result only if this future is still the current entry, so a
                        // cancelled or superseded load is dropped.
                        if (loadingFloors.get(floorId) == floor) {
                            loadingFloors.remove(floorId);
                            storeFloor(floorId, floor);
                        }
                    }
                }
            }, MoreExecutors.directExecutor());

        }
        /**
         * get() does not block here because the future is done. On failure nothing is stored, so
         * the floor is in neither map and the next updateFloors will try it again.
         */
        private void storeFloor(String floorId, Future<StaticFloorEnvironment> floor) {
            try {
                loadedFloors.put(floorId, floor.get());
            } catch (InterruptedException e) {
                // Do nothing
            } catch (ExecutionException e) {
                ErrorHandler.report(e);
            }
        }

        /**
         * The task downloads all resources for the location id first, then builds the environment
         * from them, then fetches the floorplan image. Example: planogram "p1" gives a task named
         * "p1 floor loader".
         */
        private Future<StaticFloorEnvironment> loadAsync(final FloorConfiguration floorConfig) {
            String futureName = floorConfig.planogram + " floor loader";
            Future<StaticFloorEnvironment> loader = resourceRetriever.submitTask(futureName, new Callable<StaticFloorEnvironment>() {
                @Override
                public StaticFloorEnvironment call() throws Exception {
                    String locationId = floorConfig.id;
                    resourceRetriever.downloadLocation(
                            locationId, ResourceStore.defaultListener, ResourceStore.defaultListener
                    );
                    logger.debug(
                            "at this point, everything should be downloaded, just load {} into a StaticFloorEnvironment",
                            floorConfig
                    );
                    StaticFloorEnvironment floor = StaticFloorEnvironment.load(
                            imageLoaderFactory,
                            resourceRetriever,
                            floorConfig);

                    // The image is fetched only when the floor has floorplan data.
                    if (floor.getFloorplanData() != null) {
                        resourceRetriever.downloadFloorplanImage(
                                floor.getFloorplanData().image.id);
                    }
                    return floor;
                }
            });
            return loader;
        }
    }
    /**
     * No download step and no completion listener: it builds the environment directly and stores
     * it. A load error is rethrown unchecked, which aborts the rest of that updateFloors call;
     * floors stored earlier in the loop stay loaded.
     */
    private class BlockingFloorLoader implements FloorLoader {

        @Override
        public void loadFloor(final String floorId, final FloorConfiguration floorConfig) {
            StaticFloorEnvironment floor;
            try {
                floor = StaticFloorEnvironment.load(
                        FloorManager.this.imageLoaderFactory, resourceRetriever, floorConfig);
            } catch (IOException e) {
                throw new RuntimeException("Error loading floor: " + floorId +" Error: "+ e.toString());
            } catch (TException e) {
                throw new RuntimeException("Error loading floor: " + floorId +" Error: "+ e.toString());
            }
            loadedFloors.put(floorId, floor);
        }
    }
}
