package com.daltato.resource;

import com.google.common.util.concurrent.SettableFuture;

import java.io.InputStream;
import java.util.concurrent.Callable;

class ResourceLoader$1 implements Callable<Void> {
	String resourceName;
	ResourceLoader.StreamProcessor processor;
	SettableFuture future;
	ResourceLoader loader;
	@Override
	public Void call() {
		try {
			InputStream inputStream = loader.openStream(resourceName);
			loader.tracker.setState(resourceName, ProgressTracker.LoadState.PROCESSING);
			Object output = processor.process(inputStream);
			loader.tracker.setState(resourceName, ProgressTracker.LoadState.DONE);
			future.set(output);
		} catch (Exception e) {
			future.setException(e);
		}
		return null;
	}
}
