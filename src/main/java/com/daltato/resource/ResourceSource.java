package com.daltato.resource;

import com.google.common.io.CountingInputStream;
import com.daltato.datarun.model.ResourceMetadata;

import java.io.IOException;
import java.io.InputStream;

/**
 * Most CRUD operations in here on the underlying resources.
 */
public interface ResourceSource {
	public static class Resource {
		public ResourceMetadata metadata; // the resource metadata
		public InputStream stream; // stream to the resource data
		public CountingInputStream countingStream; // the raw inputStream to the resource data; used for counting bytes loaded


		public Resource(ResourceMetadata metadata, InputStream stream, CountingInputStream countingStream) {
			this.metadata = metadata;
			this.stream = stream;
			this.countingStream = countingStream;
		}
	}


	/**
	 * Save the given resource.
	 * Should thrift the resource to metadata, then save the given stream to resource.metadata.name.
	 * <p/>
	 * If the underlying storage already has the resource (implementation based on given granularity), should
	 * overwrite it.
	 */
	public Resource saveResource(Resource resource) throws IOException;


	/**
	 * Load the resource with the given name.
	 */
	@Deprecated
	public Resource loadResource(String resourceName) throws IOException;


	/**
	 * Get the version of the resource.
	 *
	 * @param resourceName File name of the resource to check.
	 * @return Version of the resource.
	 * Long.MIN_VALUE if the resource couldn't be found.
	 */
	public long getVersion(final String resourceName);
}
