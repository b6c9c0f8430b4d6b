/*
 * Stores each resource under one directory as a data file plus a sidecar file with ".res"
 * appended, holding the Thrift-serialized ResourceMetadata, and reads both back. Saving writes the
 * data and metadata to temporary files, renames both into place, caches the version in memory,
 * then reloads from disk so the caller gets a fresh stream on the written file. getVersion answers
 * from the in-memory map first and otherwise reads the sidecar, caching what it finds. Each load
 * opens a new FileInputStream that the caller must close.
 */
package com.daltato.resource;

import com.google.common.base.Throwables;
import com.google.common.collect.MapMaker;
import com.google.common.io.ByteStreams;
import com.google.common.io.CountingInputStream;
import com.daltato.datarun.model.ResourceMetadata;
import com.daltato.util.ThriftFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentMap;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskResourceSource implements ResourceSource {
	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Filled on every successful save and on the first successful sidecar read in getVersion; a
	 * failed lookup is not stored, so a missing resource is checked on disk again at each call.
	 */
	private final ConcurrentMap<String, Long> versions = new MapMaker().concurrencyLevel(1).makeMap();
	private final File directory;


	public DiskResourceSource(File dirPrefix) {
		this.directory = dirPrefix;
	}


	@Override
	public Resource loadResource(String resourceName) throws IOException {
		return readResource(resourceName);
	}


	@Override
	public Resource saveResource(Resource resource) throws IOException {
		log.info("Saving resource {} at version {} to disk.", resource.metadata.name, resource.metadata.version);
		File dataFile = fileFor(resource.metadata.name);
		// The temporary data file is the target's canonical path plus ".tmp", so for resource
		// "maps/a.bin" the files written are "maps/a.bin.tmp" and "maps/a.bin.tmp.res" before
		// being renamed.
		return writeResource(resource, new File(dataFile.getCanonicalPath() + ".tmp"));
	}


	/**
	 * Write to disk, reading data from resource.stream and metadata from resource.metadata.
	 * Then reload the resource from disk to verify we can.
	 *
	 * @param resource   The resource to source metadata and data from.
	 * @param tmpDataFile A temporary file to write the data to.
	 *                   Only moved into place if there were no errors.
	 */
	public Resource writeResource(Resource resource, File tmpDataFile) throws IOException {
		File dataFile = fileFor(resource.metadata.name);
		File tmpMetadataFile = new File(tmpDataFile.getPath() + ".res");
		File metadataFile = new File(dataFile.getPath() + ".res");

		log.debug("Saving resource {} to {}", resource.metadata.name, dataFile.getAbsolutePath());
		try {
			// Creates any missing parent directories of the target; the result of mkdirs is not
			// checked.
			File parentDir = dataFile.getParentFile();
			if (parentDir != null) {
				parentDir.mkdirs();
			}

			FileOutputStream out = new FileOutputStream(tmpDataFile);
			try {
				// Copies the source stream to its end but leaves it open; the caller that supplied
				// resource.stream must close it.
				ByteStreams.copy(resource.stream, out);
			}
			finally {
				out.close();
			}

			ThriftFiles.writeFile(resource.metadata, tmpMetadataFile);

			// The data file is renamed first and, through short-circuit evaluation, the metadata
			// rename is only tried if that succeeds; this RuntimeException is not caught by the
			// IOException or TException handlers below.
			if (!tmpDataFile.renameTo(dataFile) || !tmpMetadataFile.renameTo(metadataFile))
				throw new RuntimeException("Couldn't rename " + tmpDataFile + " to " + dataFile + ".  That is bad.");

			// The version is cached only after both files are in their final place.
			versions.put(resource.metadata.name, resource.metadata.version);
		}
		catch (IOException ex) {
			log.error("Error during save resource ({}), probably an error grabbing the resource stream", ex, ex);
			throw ex;
		}
		catch (TException ex) {
			log.error("Error thrift'ifying the resource.  This shouldn't really be possible.", ex);
			throw new IOException(Throwables.getStackTraceAsString(ex));
		}

		try {
			// Reading back through loadResource proves both the sidecar and the data file can be
			// opened, and hands the caller a stream on the new data file.
			Resource reloaded = loadResource(resource.metadata.name);
			return reloaded;
		}
		catch (IOException ex) {
			throw new RuntimeException("We can't load the file we _just wrote_?  Something has gone horrifyingly wrong! " + ex);
		}
	}


	private File fileFor(String resourceName) {
		return new File(directory, resourceName);
	}


	/**
	 * Metadata is read first, so a missing sidecar fails before any data file is opened; the same
	 * CountingInputStream serves as both the read stream and the byte counter.
	 */
	private Resource readResource(String resourceName) throws IOException {
		ResourceMetadata resourceMetadata = readMetadata(resourceName);

		CountingInputStream inputStream = new CountingInputStream(new FileInputStream(fileFor(resourceName)));

		Resource resource = new Resource(resourceMetadata, inputStream, inputStream);
		return resource;
	}


	private ResourceMetadata readMetadata(String resourceName) throws IOException {
		File res = metadataFile(fileFor(resourceName));
		if (!res.exists()) {
			throw new FileNotFoundException(res.toString());
		}

		try {
			return ThriftFiles.readFile(res, new ResourceMetadata());
		} catch (TException ex) {
			throw new IOException(Throwables.getStackTraceAsString(ex));
		}
	}


	@Override
	public long getVersion(String resourceName) {
		Long version = versions.get(resourceName);
		if (version == null) {
			try {
				ResourceMetadata metadata = readMetadata(resourceName);
				version = metadata.version;
				versions.put(resourceName, version);
			} catch (IOException ex) {
				version = Long.MIN_VALUE;
			}
		}
		return version;
	}


	private File metadataFile(File resourceFile) {
		return new File(resourceFile.getPath() + ".res");
	}
}
