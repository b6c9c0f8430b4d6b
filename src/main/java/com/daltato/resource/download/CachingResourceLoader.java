/*
 * Fetches a resource from a remote loader and stores it through a file loader, but skips the
 * transfer when the local version matches the remote one. Remote versions are those the remote
 * loader recorded on earlier loads, and Long.MIN_VALUE from either loader means unknown, so a path
 * with no recorded remote version always goes remote. Each call creates a DownloadStatus that
 * starts in activeStatuses with its path in inProgressIds. It ends, through markSuccessful or
 * markFailed, in finishedStatuses.
 */
package com.daltato.resource.download;

import com.google.common.collect.Sets;
import com.daltato.resource.ResourceSource.Resource;
import com.daltato.util.CountingInputStream2;

import java.io.IOException;
import java.util.Set;

public class CachingResourceLoader {
    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory
        .getLogger(CachingResourceLoader.class);

    /**
     * Paths with a load under way. A second call for a listed path fails at once, before any
     * loader is contacted.
     */
    private final Set<String> inProgressIds = Sets.newHashSet();
    private final Set<DownloadStatus> activeStatuses =
        Sets.newHashSet();
    private final Set<DownloadStatus> finishedStatuses =
        Sets.newHashSet();

    private final FileResourceLoader fileLoader;
    private final RemoteResourceLoader remoteLoader;

    public CachingResourceLoader(FileResourceLoader fileLoader,
                                 RemoteResourceLoader remoteLoader) {
        this.fileLoader = fileLoader;
        this.remoteLoader = remoteLoader;
    }

    public void loadResource(final String resourcePath,
                             final CountingInputStream2.ProgressListener listener)
        throws IOException {
        DownloadStatus status = new DownloadStatus();
        status.resourcePath = resourcePath;
        status.state = DownloadState.PENDING;

        if (inProgressIds.contains(resourcePath)) {
            markFailed(status);
            throw new IOException("Download is already in progress for url " +
                status.resourcePath);
        }

        activeStatuses.add(status);
        inProgressIds.add(resourcePath);


        // Example: local 7 with recorded remote 7 takes the local branch with no network call.
        // Local 7 with nothing recorded goes remote.
        long localVersion = fileLoader.getVersion(resourcePath);
        long cachedRemoteVersion = remoteLoader.getVersion(resourcePath);

        if (localVersion != Long.MIN_VALUE && localVersion ==
            cachedRemoteVersion) {
            log.info("skipping download, remote version is the same as local, version=" +
                localVersion);
            markSuccessful(status);

            final Resource resource = fileLoader.loadResource(resourcePath);
            try {
                // Nothing is transferred, so the whole size is reported as done in one call. The
                // local stream is closed in finally even if the listener throws.
                listener.onProgress(resource.metadata.size, resource.metadata
                    .size);
            }
            finally {
                resource.stream.close();
            }
        }
        else {
            status.state = DownloadState.RUNNING;

            log.info("loading resource from " + resourcePath);
            Resource resource;
            try {
                resource = remoteLoader.loadResource(resourcePath);
            }
            catch (IOException ex) {
                markFailed(status);
                throw ex;
            }

            // A null from the remote loader ends the call as a success, with nothing saved.
            if (resource == null) {
                log.info("Null resource retrieved from remote loader, it must be disabled");
                markSuccessful(status);
                return;
            }

            // The version is recorded before the comparison, so the next call for this path can
            // take the local branch without a remote fetch.
            remoteLoader.setVersion(resourcePath, resource.metadata.version);
            if (localVersion != Long.MIN_VALUE && localVersion == resource.metadata.version) {
                log.warn("skipping download for " + resourcePath + " matching local and " +
                    "remote versions; version=" + localVersion);
                resource.stream.close();
                markSuccessful(status);
                return;
            }

            // Wrapping the remote stream and putting the wrapper in resource.stream makes
            // saveResource read through it, so the caller's listener sees progress while the file
            // is written.
            CountingInputStream2 in = new CountingInputStream2(resource.stream,
                resource.metadata.size,
                new CountingInputStream2.ProgressListener() {
                    @Override
                    public void onProgress(long current, long total) {
                        listener.onProgress(resource.countingStream.getCount(),
                            resource.metadata.size);
                    }
                });
            resource.stream = in;

            try {
                // Only the stream of the saved resource is used, and only to close it. On a save
                // failure the wrapper is closed before the exception is rethrown.
                fileLoader.saveResource(resource).stream.close();
            }
            catch (IOException ex) {
                markFailed(status);
                in.close();
                throw ex;
            }
            markSuccessful(status);
        }
    }

    /**
     * Shared end step for both outcomes: it frees the path for a new load and moves the status
     * from the active set to the finished set.
     */
    private void moveToFinished(DownloadStatus status) {
        inProgressIds.remove(status.resourcePath);
        activeStatuses.remove(status);
        finishedStatuses.add(status);
    }

    private void markSuccessful(DownloadStatus status) {
        status.state = DownloadState.SUCCESSFUL;
        moveToFinished(status);
    }

    private void markFailed(DownloadStatus status) throws IOException {
        status.state = DownloadState.FAILED;
        moveToFinished(status);
    }

    private enum DownloadState {
        PENDING, RUNNING, PAUSED, SUCCESSFUL, FAILED
    }

    /**
     * No equals or hashCode is defined, so each call's status is a distinct set element.
     */
    private static class DownloadStatus {
        public DownloadState state;
        public String resourcePath;
    }
}
