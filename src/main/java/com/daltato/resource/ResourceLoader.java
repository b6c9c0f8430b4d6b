/*
 * Serves resources from the disk source, first refreshing the disk copy from an online source when
 * the online version is newer. loadResource compares both versions, tries the download up to three
 * times by feeding the online stream into diskSource.saveResource while the tracker follows its
 * bytes, and then always returns a stream opened from disk. Each stage records a LoadState in the
 * shared tracker. Background work runs on one static pool of two daemon threads shared by all
 * loaders. With the default NullOnlineSource the online version is Long.MIN_VALUE, so no download
 * is ever attempted.
 */
package com.daltato.resource;

import com.daltato.util.ErrorHandler;
import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load a resource (http, disk, etc.) and give convenient access to the results.
 */
public class ResourceLoader {
	private static final Logger log = LoggerFactory.getLogger(ResourceLoader.class);

	/**
	 * The pool is shared by every ResourceLoader; daemon threads do not keep the JVM running.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(2, new DaemonThreadFactory());
	/**
	 * Read once in the constructor, so assigning a different source here affects only loaders
	 * created afterwards.
	 */
	public static NullOnlineSource defaultOnlineSource = new NullOnlineSource();
	public final ProgressTracker tracker = new ProgressTracker();

	private final ResourceSource diskSource;
	private       ResourceSource onlineSource;


	public ResourceLoader(ResourceSource diskLoader) {
		this.diskSource = diskLoader;
		this.onlineSource = defaultOnlineSource;
	}


	private ResourceSource.Resource loadResource(String resourceName) throws IOException {
		// Null and empty names are rejected before any tracker state is recorded.
		if (resourceName == null || resourceName.equals("")) {
			throw new IOException("Trying to load empty resource.");
		}
		tracker.setState(resourceName, ProgressTracker.LoadState.LOADING);

		long localVersion = diskSource.getVersion(resourceName);
		long onlineVersion = onlineSource.getVersion(resourceName);
		log.debug("Local version of {} is {}, online version is {}", resourceName, localVersion, onlineVersion);

		// Equal versions skip the download; a missing disk copy (Long.MIN_VALUE) against an online
		// version of 5 triggers it.
		if (localVersion < onlineVersion) {
			int maxRetries = 3;
			boolean success = false;
			for (int retries = 0; !success && retries < maxRetries; retries++) {
				ResourceSource.Resource onlineResource;
				try {
					// A failed connection uses up one of the three tries without any stream being
					// tracked.
					onlineResource = onlineSource.loadResource(resourceName);
				}
				catch (IOException ex) {
					log.error("Failed to connect to the internets on try #{}", retries + 1, ex);
					continue;
				}

				// Registering the raw counter with the expected size lets summarize report
				// progress while saveResource copies the stream.
				tracker.trackStream(onlineResource.countingStream, onlineResource.metadata.size);

				try {
					// saveResource consumes the online stream; the stream it returns is closed at
					// once because a new one is opened from disk further down.
					ResourceSource.Resource savedResource = diskSource.saveResource(onlineResource);
					onlineResource.stream.close();
					if (savedResource != null && savedResource.stream != null) {
						savedResource.stream.close();
					}
					// Success needs saveResource to return normally; an unchecked exception from
					// it is not caught here and ends the whole load.
					success = true;
				}
				catch (IOException ex) {
					log.error("Failed getting data from the internets on try #{}, {}", retries + 1, ex);
					log.error("Error: ", ex);

					tracker.untrackStream(onlineResource.countingStream);
					try {
						onlineResource.stream.close();
					}
					catch (IOException closeEx) {
						log.debug("Failed to close online stream for {}", resourceName, closeEx);
					}
				}
			}

			if (!success) {
				log.error("Failed to load online after {} retries, giving up.  Hopefully there's a local copy!", maxRetries);
			}
		}

		// The disk version is asked again because a successful save has just updated it; the error
		// message depends on whether the online source knew the resource at all.
		if (diskSource.getVersion(resourceName) == Long.MIN_VALUE) {
			if (onlineVersion == Long.MIN_VALUE) {
				throw new IOException(resourceName + " does not exist on disk or online.");
			}
			throw new IOException(resourceName + " does not exist on disk and we failed to retrieve it from online.");
		}

		try {
			// The caller owns this new disk stream; the tracker shows DONE, or ERROR if opening it
			// fails.
			ResourceSource.Resource resource = diskSource.loadResource(resourceName);
			tracker.setState(resourceName, ProgressTracker.LoadState.DONE);
			log.debug("Got resource for " + resourceName);
			return resource;
		}
		catch (IOException ex) {
			tracker.setState(resourceName, ProgressTracker.LoadState.ERROR);
			log.error("Failed to load " + resourceName + " from disk", ex);
			throw ex;
		}
	}


	/**
	 * The state goes to PROCESSING under taskName and to DONE only if the task returns; if it
	 * throws, the state stays PROCESSING and the exception is held in the returned Future.
	 */
	public <U> Future<U> submitTask(final String taskName, final Callable<U> task) {
		tracker.setState(taskName, ProgressTracker.LoadState.PROCESSING);
		Future<U> output = executor.submit(new Callable<U>() {
			@Override
			public U call() throws Exception {
				U result = task.call();
				tracker.setState(taskName, ProgressTracker.LoadState.DONE);
				return result;
			}
		});
		return output;
	}


	public interface StreamProcessor<U> {
		public U process(InputStream inputStream) throws Exception;
	}


	/**
	 * Loads synchronously on the calling thread, possibly downloading first; the caller must close
	 * the returned stream.
	 */
	public InputStream openStream(String resourceName) throws IOException {
		return loadResource(resourceName).stream;
	}


	/**
	 * Because getVersion reports Long.MIN_VALUE, ResourceLoader never finds the disk copy older
	 * than this source, so its null-returning loadResource is never reached from there.
	 */
	private static class NullOnlineSource implements ResourceSource {
		@Override
		public Resource loadResource(String resourceName) throws IOException {
			return null;
		}

		@Override
		public Resource saveResource(Resource resource) {
			return resource;
		}

		@Override
		public long getVersion(String resourceName) {
			return Long.MIN_VALUE;
		}
	}


	private static class DaemonThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			thread.setName("ResourcePool Thread " + thread.getId());
			// Tasks given through submit have their exceptions captured in the Future, so this
			// handler only sees throwables that escape outside such tasks.
			thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					log.error("Unhandled exception in thread {}", t.getName(), e);
					ErrorHandler.report(e);
				}
			});

			return thread;
		}
	}


	/**
	 * Opens a resource, hands its stream to the processor and sets the future to the result.
	 */
	static class ProcessResourceTask implements Callable<Void> {
		/**
		 * There is no constructor: all four fields must be set before call runs.
		 */
		String resourceName;
		StreamProcessor processor;
		SettableFuture future;
		ResourceLoader loader;
		@Override
		public Void call() {
			try {
				InputStream inputStream = loader.openStream(resourceName);
				loader.tracker.setState(resourceName, ProgressTracker.LoadState.PROCESSING);
				// Any exception, from loading or from the processor, goes into the future; the
				// task does not close the stream.
				Object output = processor.process(inputStream);
				loader.tracker.setState(resourceName, ProgressTracker.LoadState.DONE);
				future.set(output);
			} catch (Exception e) {
				future.setException(e);
			}
			return null;
		}
	}
}
