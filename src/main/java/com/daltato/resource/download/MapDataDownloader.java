/*
 * Runs map data downloads through the ResourceStore downloader, then reads the stored results back
 * from the ResourceStore and reports each step to the ProgressTracker shared by the resource
 * loader. Each download gets a key from buildDownloadId. A DownloadTracker marks that key
 * DOWNLOADING, runs one DownloadAction with a TrackerListener that forwards byte counts, and sets
 * a finish state; the calling method then reads the store and sets DONE. The async methods submit
 * the same sequence as resource loader tasks under the same key. ProgressForwarder splits
 * multi-file progress into one tracker entry per file, and GroupDownloader walks a group's
 * locations one after another.
 */
package com.daltato.resource.download;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.daltato.datarun.ResourceStore;
import com.daltato.datarun.model.LocationConfiguration;
import com.daltato.datarun.model.MultiLocationData;
import com.daltato.datarun.model.OccupancyData;
import com.daltato.datarun.model.PlanogramData;
import com.daltato.geo.fixedpoint.ApRssiMap;
import com.daltato.geo.fixedpoint.RssiMapMetadata;
import com.daltato.geo.magnetic.MagneticFieldReference;
import com.daltato.rssi.ApRssiCell;
import com.daltato.multilocation.MultiLocationSet;
import com.daltato.resource.ProgressTracker;
import com.daltato.resource.ProgressTracker.LoadState;
import com.daltato.resource.ResourceLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.thrift.TException;

/**
 * Downloads map data and loads it from the resource store, reporting
 * progress to the resource loader's tracker.
 */
public class MapDataDownloader {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory
        .getLogger(MapDataDownloader.class);

    private long timestamp = 0;

    private final ResourceStore db;
    private ResourceStore.Downloader downloader;
    private final ResourceLoader resourceRetriever;

    public MapDataDownloader(ResourceStore db,
                             ResourceStore.Downloader downloaderStub,
                             ResourceLoader resourceRetriever) {
        this.db = db;
        this.downloader = downloaderStub;
        this.resourceRetriever = resourceRetriever;
    }

    /**
     * Builds tracker keys as type:path, with every slash in the path turned into a colon and a
     * null path treated as empty. Example: rssi_map with r1/m2 gives rssi_map:r1:m2, and
     * floorplan_image with null gives floorplan_image:.
     */
    private static String buildDownloadId(String resourceType, String
        resourcePath) {
        return resourceType + ":" + Strings.nullToEmpty(resourcePath).replace
            ("/", ":");
    }

    public void downloadFloorplanImage(final String floorplanImageId) throws
        IOException {
        final String downloadId = buildDownloadId("floorplan_image",
            floorplanImageId);
        DownloadTracker tracker = new DownloadTracker(downloadId, new
            DownloadAction() {
            @Override
            public void execute(ResourceStore.ProgressListener listener)
                throws IOException {
                downloader.downloadFloorplanImage(floorplanImageId, listener);
            }
        });
        // runDownload keeps the tracker's default finish state, DONE, because nothing is read from
        // the store afterwards.
        tracker.runDownload();
    }

    public void downloadLocation(String locationId, ResourceStore
        .ProgressListener versionListener, ResourceStore.ProgressListener
        fileListener)
        throws IOException {
        // Both listeners are wrapped so that each file of the location gets its own tracker entry
        // under location:<id>:version_data or location:<id>:file. The caller's listeners still see
        // every event.
        try {
            ProgressTracker individualFileProgressTracker = getProgressTracker();
            ProgressForwarder wrappedVersionListener = new ProgressForwarder(
                individualFileProgressTracker,
                buildDownloadId("location", locationId + ":version_data"),
                versionListener);
            ProgressForwarder wrappedFileListener = new ProgressForwarder(
                individualFileProgressTracker, buildDownloadId("location", locationId
                + ":file"),
                fileListener);
            downloader.downloadLocationWithVersions(locationId,
                wrappedVersionListener,
                wrappedFileListener);
        }
        catch (TException e) {
            // Thrift errors are rethrown as IOException with the full stack trace as the message,
            // so callers handle one exception type.
            throw new IOException(Throwables.getStackTraceAsString(e));
        }
    }

    /**
     * Returns at once. The download runs as a loader task keyed location:<id>; a failure ends in
     * the file listener's onError.
     */
    public void downloadLocationAsync(final String locationId, final
    ResourceStore.ProgressListener versionListener, final ResourceStore
        .ProgressListener fileListener) {
        final String downloadId = buildDownloadId("location", locationId);
        resourceRetriever.submitTask(downloadId, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    downloadLocation(locationId, versionListener, fileListener);
                } catch (Exception e) {
                    // Catching here lets the task finish normally with null, so the listener is
                    // the only place a failure shows.
                    fileListener.onError(e);
                }
                return null;
            }
        });
    }

    public RssiMapMetadata getRssiMetadata(String rssiId) throws IOException,
        TException {
        return db.loadRssiMetadata(rssiId);
    }

    public ApRssiCell getApRssiMap(String rssiId, String mapId) throws
        IOException, TException {
        // The loaded map is wrapped in an ApRssiCell, the type that both this method and
        // downloadApRssiMap hand back.
        ApRssiMap apRssiMap = db.loadWifiRssiMap(rssiId, mapId);
        ApRssiCell localSingleApMapFile =
            new ApRssiCell(apRssiMap);
        return localSingleApMapFile;
    }

    public RssiMapMetadata downloadRssiMetadata(final String rssiId) throws
        IOException, TException {
        final String downloadId = buildDownloadId("rssi_meta", rssiId);
        DownloadTracker tracker = new DownloadTracker(downloadId, new
            DownloadAction() {
            @Override
            public void execute(ResourceStore.ProgressListener listener)
                throws IOException {
                downloader.downloadRssiMetadata(rssiId, listener);
            }
        });
        // The key reads LOADING while the stored copy is read, and DONE is set only once that read
        // returns.
        tracker.runDownloadWithState(LoadState.LOADING);
        RssiMapMetadata rssiMetadata = db.loadRssiMetadata(rssiId);
        tracker.reportState(LoadState.DONE);
        return rssiMetadata;
    }

    public ApRssiCell downloadApRssiMap(final String rssiId, final String
        mapId) throws
        IOException, TException {
        final String downloadId = buildDownloadId("rssi_map", rssiId + ":" +
            mapId);
        DownloadTracker tracker = new DownloadTracker(downloadId, new
            DownloadAction() {
            @Override
            public void execute(ResourceStore.ProgressListener listener)
                throws IOException {
                downloader.downloadRssiMap(rssiId, mapId, listener);
            }
        });
        // Same sequence as downloadRssiMetadata: download, mark LOADING, read the stored map
        // through getApRssiMap, then mark DONE.
        tracker.runDownloadWithState(LoadState.LOADING);
        ApRssiCell map = getApRssiMap(rssiId, mapId);
        tracker.reportState(LoadState.DONE);
        return map;
    }

    /**
     * GroupDownloader uses this to fetch a group and read it back, so the group's location ids
     * come from the copy just written to the store.
     */
    private MultiLocationData downloadGroup(final String groupId) throws
        IOException, TException {
        final String downloadId = buildDownloadId("group", groupId);
        DownloadTracker tracker = new DownloadTracker(downloadId, new
            DownloadAction() {
            @Override
            public void execute(ResourceStore.ProgressListener listener)
                throws IOException {
                downloader.downloadLocationGroup(groupId, listener);
            }
        });
        tracker.runDownloadWithState(LoadState.LOADING);
        MultiLocationData group = db.loadLocationGroup(groupId);
        tracker.reportState(LoadState.DONE);
        return group;
    }

    public PlanogramData getFloorplan(String floorplanId) throws
        IOException, TException {
        return db.loadFloorplan(floorplanId);
    }

    /**
     * Lets callers queue their own work on the same resource loader that runs the downloads.
     */
    public <U> Future<U> submitTask(String taskId, Callable<U> task) {
        return resourceRetriever.submitTask(taskId, task);
    }

    public Future<ApRssiCell> downloadApRssiMapAsync(final String rssiId,
                                                     final String mapId) {
        final String downloadId = buildDownloadId("rssi_map", rssiId + ":" +
            mapId);
        return resourceRetriever.submitTask(downloadId, new Callable<ApRssiCell>
            () {
            @Override
            public ApRssiCell call() throws Exception {
                // The tracker is built inside the task, so the key turns DOWNLOADING when the task
                // starts running, not when it is submitted.
                DownloadTracker tracker = new DownloadTracker(downloadId, new
                    DownloadAction() {
                    @Override
                    public void execute(ResourceStore.ProgressListener listener)
                        throws IOException {
                        downloader.downloadRssiMap(rssiId, mapId, listener);
                    }
                });
                tracker.runDownloadWithState(LoadState.LOADING);
                ApRssiMap apRssiMap = db.loadWifiRssiMap(rssiId,
                    mapId);
                ApRssiCell localSingleApMapFile =
                    new ApRssiCell(apRssiMap);
                tracker.reportState(LoadState.DONE);
                return localSingleApMapFile;
            }
        });
    }

    public <U> Future<U> processFloorplanImage(final String imageId, final
    ResourceLoader.StreamProcessor<U> callback) {
        final String downloadId = buildDownloadId("floorplan_image", imageId);
        return resourceRetriever.submitTask(downloadId, new Callable<U>() {
            @Override
            public U call() throws Exception {
                DownloadTracker tracker = new DownloadTracker(downloadId, new
                    DownloadAction() {
                    @Override
                    public void execute(ResourceStore.ProgressListener listener)
                        throws IOException {
                        downloader.downloadFloorplanImage(imageId, listener);
                    }
                });
                // PROCESSING covers the time the callback spends reading the image file after the
                // download.
                tracker.runDownloadWithState(LoadState.PROCESSING);
                String imagePath = db.floorplanImagePath(imageId);
                FileInputStream imageStream = new FileInputStream(imagePath);
                U converted;
                // The image stream is closed even if the callback throws. In that case DONE is
                // skipped and the exception leaves the task.
                try {
                    converted = callback.process(imageStream);
                } finally {
                    imageStream.close();
                }
                tracker.reportState(LoadState.DONE);
                return converted;
            }
        });
    }

    public Future<List<LocationConfiguration>> loadGroupLocations(final String
                                                                      groupId) {
        final String downloadId = buildDownloadId("group", groupId);
        return resourceRetriever.submitTask(downloadId, new Callable<List<LocationConfiguration>>() {
            @Override
            public List<LocationConfiguration> call() throws Exception {
                DownloadTracker tracker = new DownloadTracker(downloadId, new
                    DownloadAction() {
                    @Override
                    public void execute(ResourceStore.ProgressListener listener)
                        throws IOException {
                        // One action covers the group and all its location configs. The group is
                        // downloaded and read back for its location ids, then each config is
                        // downloaded in list order with the same listener, so TrackerListener
                        // reports all of them under group:<id>.
                        try {
                            downloader.downloadLocationGroup(groupId, listener);
                            MultiLocationData group = db.loadLocationGroup(groupId);
                            for (String locationId : group.locationConfigIds) {
                                downloader.downloadLocationConfig(locationId, listener);
                            }
                        }
                        catch (TException e) {
                            throw new IOException(Throwables.getStackTraceAsString(e));
                        }
                    }
                });
                tracker.runDownloadWithState(LoadState.LOADING);
                List<LocationConfiguration> locationConfigs = db
                    .loadGroupLocationConfigs(groupId);
                tracker.reportState(LoadState.DONE);
                return locationConfigs;
            }
        });
    }

    public LocationFutures loadLocationSet(final String locationGroupId) {
        final LocationFutures futures = new LocationFutures();

        // Starts three dependent tasks. The config task downloads the group with all its
        // locations, the group task waits for it and then fetches the group record, and the set
        // task waits for both results. Each future is assigned before the next task is submitted,
        // so the later tasks always find it set.
        final String configId = buildDownloadId("location_list",
                locationGroupId + ":config");
        futures.locationConfigs = resourceRetriever.submitTask(configId, new Callable<List<LocationConfiguration>>() {
            @Override
            public List<LocationConfiguration> call() throws Exception {
                DownloadTracker tracker = new DownloadTracker(configId, new
                        DownloadAction() {
                            @Override
                            public void execute(ResourceStore.ProgressListener listener)
                                    throws IOException {
                                // The action ignores the listener it is given and passes no-op
                                // listeners, so configId gets only state changes. Per-file
                                // progress still reaches the tracker through the forwarders inside
                                // downloadAllLocations. The local named downloader hides the field
                                // of that name here.
                                GroupDownloader downloader = new GroupDownloader(locationGroupId);
                                downloader.downloadAllLocations(new ResourceStore.ProgressListener() {
                                    @Override
                                    public void onProgress(ResourceStore.Progress progress) {
                                    }

                                    @Override
                                    public void onComplete(ResourceStore.Progress progress) {
                                    }
                                }, new ResourceStore.ProgressListener() {
                                    @Override
                                    public void onProgress(ResourceStore.Progress progress) {
                                    }

                                    @Override
                                    public void onComplete(ResourceStore.Progress progress) {

                                    }
                                });
                            }
                        });
                tracker.runDownloadWithState(LoadState.LOADING);
                List<LocationConfiguration> locationConfigList = db.loadGroupLocationConfigs(locationGroupId);
                tracker.reportState(LoadState.DONE);
                return locationConfigList;
            }
        });

        final String multiLocId = buildDownloadId("group", locationGroupId + ":multi_loc_data");
        futures.group = resourceRetriever.submitTask(multiLocId, new Callable<MultiLocationData>() {
            @Override
            public MultiLocationData call() throws Exception {
                // Blocking here orders this task after the config task. If the config task failed,
                // get throws and this task fails with it.
                futures.locationConfigs.get();
                DownloadTracker tracker = new DownloadTracker(multiLocId, new
                    DownloadAction() {
                    @Override
                    public void execute(ResourceStore.ProgressListener listener)
                        throws IOException {
                        downloader.downloadLocationGroup(locationGroupId, listener);
                    }
                });
                tracker.runDownloadWithState(LoadState.LOADING);
                MultiLocationData locationConfigList = db.loadLocationGroup(locationGroupId);
                tracker.reportState(LoadState.DONE);
                return locationConfigList;
            }
        });

        // This key is a fixed string, not a buildDownloadId result. The set is built from both
        // earlier results, so the task waits until both have finished.
        futures.locationSet = resourceRetriever.submitTask("Location Set Loader", new
                Callable<MultiLocationSet>() {
                    @Override
                    public MultiLocationSet call() throws Exception {
                        return MultiLocationSet.loadFromMetadata(MapDataDownloader
                                .this, futures.group.get(), futures.locationConfigs
                                .get());
                    }
                }
        );
        return futures;
    }

    /**
     * Every DownloadTracker, ProgressForwarder and TrackerListener in this class reports to this
     * one tracker.
     */
    public ProgressTracker getProgressTracker() {
        return resourceRetriever.tracker;
    }

    public LocationConfiguration getLocationConfig(String locationConfigId)
        throws
        IOException, TException {
        return db.loadLocationConfig(locationConfigId);
    }

    public List<LocationConfiguration> getAllLocationConfigs() throws
        IOException, TException {
        return db.loadLocationConfigs();
    }

    public List<LocationConfiguration> getLocationConfigsForGroup(String groupId)
        throws
        IOException, TException {
        return db.loadGroupLocationConfigs(groupId);
    }

    public MultiLocationData getGroup(String groupId) throws IOException,
        TException {
        return db.loadLocationGroup(groupId);
    }

    public MagneticFieldReference getMagrefInfo(String magrefId) throws
        IOException, TException {
        return db.loadMagref(magrefId);
    }

    public OccupancyData getOccupancy(String occupancyId) throws IOException,
        TException {
        return db.loadOccupancyGrid(occupancyId);
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public InputStream openOccupancyImage(String occupancyImageId) throws
        FileNotFoundException {
        String imagePath = db.occupancyImagePath(occupancyImageId);
        FileInputStream imageStream = new FileInputStream(imagePath);
        return imageStream;
    }

    /**
     * Wraps one DownloadAction with state changes for one key. state holds the state set after a
     * successful action and stays DONE unless runDownloadWithState replaces it.
     */
    class DownloadTracker {
        private LoadState state = LoadState.DONE;
        /**
         * This listener is built during field initialisation, before the constructor sets
         * downloadId. TrackerListener reads downloadId only when a callback fires, so it sees the
         * value that was set.
         */
        private final ResourceStore.ProgressListener listener = new
            TrackerListener(this);

        final String downloadId;
        private final DownloadAction downloadItem;
        // Lets TrackerListener reach the enclosing downloader.
        final MapDataDownloader outer = MapDataDownloader.this;

        public DownloadTracker(String downloadId, DownloadAction
            downloadItem) {
            this.downloadId = downloadId;
            this.downloadItem = downloadItem;
        }

        /**
         * The finish state is set only after execute returns. On IOException the key is set to
         * ERROR and the exception is rethrown.
         */
        public void runDownload() throws IOException {
            try {
                log.info("Downloading " + downloadId);
                getProgressTracker().setState(downloadId, LoadState.DOWNLOADING);
                downloadItem.execute(listener);
                getProgressTracker().setState(downloadId, state);
            }
            catch (IOException e) {
                log.error("Failed to download " + downloadId, e);
                getProgressTracker().setState(downloadId, LoadState.ERROR);
                throw e;
            }
        }

        public void runDownloadWithState(LoadState finishState) throws
            IOException {
            state = finishState;
            runDownload();
        }

        /**
         * Sets any state on this tracker's key. Callers use it to mark DONE after their store
         * read.
         */
        public void reportState(LoadState state) {
            getProgressTracker().setState(downloadId, state);
        }
    }

    /**
     * One download step. It receives the tracker's listener, so its byte progress is recorded
     * under the tracker's key.
     */
    private interface DownloadAction {
        void execute(ResourceStore.ProgressListener listener) throws
            IOException;
    }

    /**
     * Downloads a location group and then each location it lists, reporting per-file progress
     * under keys based on group:<groupId>:*:v: and group:<groupId>:*:f:.
     */
    public class GroupDownloader {
        private final String groupId;

        public GroupDownloader(String groupId) {
            this.groupId = groupId;
        }

        /**
         * Returns at once and runs downloadAllLocations as a task keyed group:<groupId>; a failure
         * ends in the file listener's onError.
         */
        public void download(final ResourceStore.ProgressListener versionListener,
                             final ResourceStore.ProgressListener fileListener) {
            final String downloadId = buildDownloadId("group", groupId);
            resourceRetriever.submitTask(downloadId, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    try {
                        downloadAllLocations(versionListener, fileListener);
                    } catch (Exception e) {
                        fileListener.onError(e);
                    }
                    return null;
                }
            });
        }

        /**
         * Downloads the group, then each listed location in list order on this thread. A group with
         * no locations completes at once.
         */
        private void downloadAllLocations(final ResourceStore
                                              .ProgressListener versionListener,
                                          final ResourceStore
                                              .ProgressListener fileListener)
            throws IOException {
            MultiLocationData group;
            try {
                // downloadGroup marks group:<groupId> LOADING, reads the group back and marks it
                // DONE before any location starts.
                group = downloadGroup(groupId);
            }
            catch (TException e) {
                throw new IOException(Throwables.getStackTraceAsString(e));
            }

            ProgressTracker individualFileProgressTracker = getProgressTracker();
            // Key example: group g1 gives the base key group:g1:*:v:, and a file at maps/a.bin
            // then gets the entry group:g1:*:v::maps:a.bin.
            final ProgressForwarder wrappedVersionListener = new
                ProgressForwarder(individualFileProgressTracker, buildDownloadId
                ("group", groupId + ":*:v:"), versionListener);
            final ProgressForwarder wrappedFileListener = new
                ProgressForwarder(individualFileProgressTracker, buildDownloadId
                ("group", groupId + ":*:f:"), fileListener);

            List<String> locationIds = group.locationConfigIds;
            // With no locations, both outer listeners complete at once with an empty Progress. The
            // forwarders have no open entry yet, so they only pass it on.
            if (locationIds.isEmpty()) {
                wrappedVersionListener.onComplete(new ResourceStore.Progress());
                wrappedFileListener.onComplete(new ResourceStore.Progress());
                return;
            }
            // Only the last location completes the outer listeners. Earlier ones call
            // finishLocation, so the forwarders close their entry and restart file counting.
            // Matching is by value, so an id that also occurs earlier in the list completes the
            // outer listeners there as well.
            final String lastLocation = locationIds.get(locationIds.size() - 1);
            for (final String locationId : locationIds) {
                // Each location also passes through downloadLocation's own forwarders, so its
                // files are tracked under location:<id> keys as well as under the group keys.
                MapDataDownloader.this.downloadLocation(locationId, new
                    ResourceStore.ProgressListener() {
                    @Override
                    public void onComplete(ResourceStore.Progress progress) {
                        if (locationId.equals(lastLocation)) {
                            wrappedVersionListener.onComplete(progress);
                        } else {
                            wrappedVersionListener.finishLocation(progress);
                        }
                    }

                    @Override
                    public void onProgress(ResourceStore.Progress progress) {
                        wrappedVersionListener.onProgress(progress);
                    }
                }, new ResourceStore.ProgressListener() {
                    @Override
                    public void onComplete(ResourceStore.Progress progress) {
                        if (locationId.equals(lastLocation)) {
                            wrappedFileListener.onComplete(progress);
                        } else {
                            wrappedFileListener.finishLocation(progress);
                        }
                    }

                    @Override
                    public void onProgress(ResourceStore.Progress progress) {
                        wrappedFileListener.onProgress(progress);
                    }
                });
            }
        }
    }

    /**
     * Passes every event to the wrapped listener and keeps at most one open tracker entry, for the
     * file currently downloading. lastVersion holds the last filesCompleted value seen and starts
     * at -1.
     */
    private static class ProgressForwarder implements ResourceStore
        .ProgressListener {
        private long lastVersion = -1;
        private String currentDownloadId = null;
        private final ProgressTracker tracker;
        private final String downloadId;
        private final ResourceStore.ProgressListener listener;

        public ProgressForwarder(ProgressTracker tracker, String downloadId,
                                 ResourceStore.ProgressListener listener) {
            this.tracker = tracker;
            this.downloadId = downloadId;
            this.listener = listener;
        }

        @Override
        public void onComplete(ResourceStore.Progress progress) {
            if (currentDownloadId != null) {
                reportDownloadFinished(progress);
            }
            listener.onComplete(progress);
        }

        @Override
        public void onProgress(ResourceStore.Progress progress) {
            // A rise in filesCompleted means a new file, so the open entry is closed and a new one
            // is opened under downloadId:path. Example: counts 0, 0, 1 open an entry at the first
            // 0, pass the second 0 through, then at 1 close it and open the next.
            if (progress.filesCompleted > lastVersion) {
                if (currentDownloadId != null) {
                    reportDownloadFinished(progress);
                }

                lastVersion = progress.filesCompleted;
                currentDownloadId = downloadId + ":" + Strings.nullToEmpty(progress.currentResourcePath)
                        .replace("/", ":");
                tracker.setState(currentDownloadId, LoadState.DOWNLOADING);
            }

            listener.onProgress(progress);
        }

        /**
         * Closes the open entry in order: DONE, then its bytes from the given progress, then
         * removal of its progress record.
         */
        private void reportDownloadFinished(ResourceStore.Progress progress) {
            tracker.setState(currentDownloadId, LoadState.DONE);
            tracker.updateProgress(currentDownloadId, progress.currentBytes,
                progress.currentTotal);
            tracker.removeProgress(currentDownloadId);
        }

        /**
         * Closes the open entry and restarts file counting for the next location.
         */
        private void finishLocation(ResourceStore.Progress progress) {
            if (currentDownloadId != null) {
                reportDownloadFinished(progress);
            }
            // Resetting lastVersion to -1 lets the next location's first filesCompleted of 0 open
            // a new entry.
            currentDownloadId = null;
            lastVersion = -1;
        }
    }

    /**
     * Holds the three futures filled by loadLocationSet. locationSet depends on the other two.
     */
    public static class LocationFutures {
        public Future<List<LocationConfiguration>> locationConfigs;
        public Future<MultiLocationData> group;
        public Future<MultiLocationSet> locationSet;
    }
}
