/*
 * Defers region loading behind a Callable: when run, it lazily loads the RSSI region for rssiId
 * through resourceRetriever.
 */
package com.daltato.rssi;

import com.daltato.resource.download.MapDataDownloader;

import java.util.concurrent.Callable;

final class LoadLazilyCallable implements Callable<LocalJointRssiRegion> {

	MapDataDownloader resourceRetriever;

	String rssiId;

	@Override
	public LocalJointRssiRegion call() throws Exception {
		return RssiMapLoader.loadLazily(resourceRetriever, rssiId);
	}
}
