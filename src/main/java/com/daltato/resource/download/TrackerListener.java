/*
 * Feeds one DownloadTracker's byte progress into the shared ProgressTracker under that tracker's
 * download id, and drops the progress entry when the download completes.
 */
package com.daltato.resource.download;

import com.daltato.datarun.ResourceStore;

class TrackerListener implements ResourceStore.ProgressListener {
    final MapDataDownloader.DownloadTracker tracker;

    TrackerListener(final MapDataDownloader.DownloadTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onComplete(ResourceStore.Progress progress) {
        tracker.outer.getProgressTracker().removeProgress(tracker.downloadId);
    }

    @Override
    public void onProgress(ResourceStore.Progress progress) {
        tracker.outer.getProgressTracker().updateProgress(tracker.downloadId,
            progress.bytesDownloaded, progress.bytesTotal);
    }
}
