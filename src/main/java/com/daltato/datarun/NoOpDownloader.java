/*
 * Implements ResourceStore.Downloader with empty bodies, so no file is fetched and none of the
 * listeners passed in are ever called. ResourceStore uses an instance as defaultDownloader, which
 * gives callers a working Downloader that has no remote source.
 */
package com.daltato.datarun;

import java.io.IOException;

import org.apache.thrift.TException;

final class NoOpDownloader implements ResourceStore.Downloader {
	@Override
	public void downloadRssiMap(String rssiId, String macAddress, ResourceStore.ProgressListener progressListener) throws IOException {
	}
	
	@Override
	public void downloadRssiMetadata(String rssiId, ResourceStore.ProgressListener progressListener) throws IOException {
	}
	
	@Override
	public void downloadFloorplanImage(String imageId, ResourceStore.ProgressListener progressListener) throws IOException {
	}
	
	/**
	 * Neither listener is invoked, so a caller waiting for onComplete or onError receives nothing.
	 */
	@Override
	public void downloadLocationWithVersions(String locationId, ResourceStore.ProgressListener versionListener, ResourceStore.ProgressListener fileListener) throws IOException, TException {
	}
	
	@Override
	public void downloadLocationConfig(String locationId, ResourceStore.ProgressListener progressListener) throws IOException {
	}
	
	@Override
	public void downloadLocationGroup(String groupId, ResourceStore.ProgressListener progressListener) throws IOException {
	}
}
