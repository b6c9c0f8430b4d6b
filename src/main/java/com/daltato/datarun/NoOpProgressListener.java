/*
 * Progress listener that ignores every callback; it serves as ResourceStore.defaultListener.
 */
package com.daltato.datarun;

final class NoOpProgressListener implements ResourceStore.ProgressListener {
	@Override
	public void onComplete(ResourceStore.Progress progress) { }
	@Override
	public void onProgress(ResourceStore.Progress progress) { }
}
