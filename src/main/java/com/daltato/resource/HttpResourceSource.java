/*
 * Downloads resources over HTTP from one fixed host and builds their metadata from the response
 * rather than from any stored file. A request goes to pathPrefix plus the resource name, is
 * refused with an IOException when the ConnectionChecker reports no connection, and is opened by
 * openResource, which checks the status code and undoes gzip encoding. The resulting metadata uses
 * the Last-Modified header as the version and Content-Length as the size. Saving does nothing, and
 * getVersion answers only from the versions map.
 */
package com.daltato.resource;

import com.google.common.io.CountingInputStream;
import com.daltato.datarun.model.ResourceMetadata;
import com.daltato.util.FileUtil;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpResourceSource implements ResourceSource {
	private Logger log;
	private ConcurrentMap<String, Long> versions;
	private ConnectionChecker connectionChecker;

	private String host, pathPrefix;

	public HttpResourceSource(String host, String pathPrefix, ConnectionChecker connectionChecker) {
		this.log = LoggerFactory.getLogger(HttpResourceSource.class);
		this.versions = new ConcurrentHashMap<String, Long>();
		this.host = host;
		this.pathPrefix = pathPrefix;
		this.connectionChecker = connectionChecker;
	}

	private Resource fetchResource(String resourceName) throws IOException {
		if (!connectionChecker.isConnected()) {
			throw new IOException("Not connected to internet");
		}

		URL url = new URL("http", host, pathPrefix + resourceName);

		// grab the resource!
		log.info("Reading url " + url);

		// Passing the prefix lets openResource derive the resource name back from the URL path.
		Resource resource = openResource(url, pathPrefix);

		log.info("Success reading url " + url);
		return resource;
	}


	public static Resource openResource(URL url, String prefix) throws IOException {
		Logger logger = LoggerFactory.getLogger(HttpResourceSource.class);

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Gzip is only requested; the body is decoded below only if the server answers with that
		// encoding.
		connection.setRequestProperty("Accept-Encoding", "gzip");
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		if (connection.getResponseCode() != 200) {
			// HttpURLConnection reports -1 when the reply is not valid HTTP; any other code than
			// 200 gives an IOException naming the code.
			if (connection.getResponseCode() == -1)
				throw new IOException("No HTTP response reading resource: " + url + "\n" + connection.getContent());
			else
				throw new IOException("Bad HTTP response code (" + connection.getResponseCode() + ") reading resource: " + url);
		}
		// The counter wraps the raw connection stream, so it counts bytes as transferred, the same
		// encoded bytes Content-Length measures, which keeps progress counts comparable with
		// metadata.size.
		CountingInputStream stream = new CountingInputStream(connection.getInputStream());

		// HttpURLConnection gives 0 when Last-Modified is absent and -1 when Content-Length is
		// unknown; these become the version and size unchanged.
		long lastModified = connection.getLastModified();
		long contentLength = connection.getContentLength();

		String contentEncoding = connection.getContentEncoding();
		FilterInputStream decodedStream;
		if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
			decodedStream = new GZIPInputStream(stream);
		} else {
			decodedStream = stream;
		}

		String name = FileUtil.stripPrefix(prefix, url.getPath());
		logger.debug("Loading resource {} from {} (URL prefix: {})", name, url, prefix);
		ResourceMetadata metadata = new ResourceMetadata(name, lastModified, contentLength);

		// Reads go through the decoded stream while the raw counting stream is kept for progress
		// tracking.
		return new Resource(metadata, decodedStream, stream);
	}


	@Override
	public Resource loadResource(String resourceName) throws IOException {
		return fetchResource(resourceName);
	}


	@Override
	public Resource saveResource(Resource resource) {
		// No-op: nothing is saved online.
		return resource;
	}


	@Override
	public long getVersion(String resourceName) {
		Long version = versions.get(resourceName);
		// A name with no entry reports Long.MIN_VALUE, the "not found" value of ResourceSource.
		return version == null ? Long.MIN_VALUE : version;
	}


	public interface ConnectionChecker {
		public boolean isConnected();
	}
}
