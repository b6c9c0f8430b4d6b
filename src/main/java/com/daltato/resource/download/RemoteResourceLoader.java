/*
 * Reads resources over HTTP from paths under a base URI. It also keeps a map of version numbers
 * per resource name, which callers fill through setVersion. saveResource stores nothing and
 * returns its argument.
 */
package com.daltato.resource.download;

import com.google.common.collect.MapMaker;
import com.daltato.resource.HttpResourceSource;
import com.daltato.resource.ResourceSource;
import com.daltato.util.UriUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ConcurrentMap;

public class RemoteResourceLoader implements ResourceSource {
    private final org.slf4j.Logger log = org.slf4j.LoggerFactory
        .getLogger(this.getClass());

    /**
     * A concurrent map, so calls from several threads need no outside locking; concurrencyLevel(1)
     * sizes it for one concurrent writer.
     */
    private final ConcurrentMap<String, Long> versions = new
        MapMaker()
        .concurrencyLevel(1)
        .makeMap();
    private final String baseUri;

    public RemoteResourceLoader(String baseUri) {
        this.baseUri = baseUri;
    }

    @Override
    public Resource loadResource(String resourceName) throws IOException {
        URL url = UriUtil.buildUri(baseUri, resourceName).toURL();
        log.info("Reading url " + url);
        // The path part of the base URI goes to the HTTP source as its data prefix.
        String dataPrefix = URI.create(baseUri).getPath();
        Resource resource = HttpResourceSource.openResource(url,
            dataPrefix);

        log.info("Success reading url " + url);
        return resource;
    }

    @Override
    public Resource saveResource(Resource resource) {
        return resource;
    }

    @Override
    public long getVersion(String resourceName) {
        Long version = versions.get(resourceName);
        // Long.MIN_VALUE marks an unknown version, the value callers compare against.
        return version == null ? Long.MIN_VALUE :
            version;
    }

    public void setVersion(String resourceName, long version) {
        Long currentVersion = versions.get(resourceName);
        // A new value always replaces the old one. The warning only flags that a real version was
        // already stored.
        if (currentVersion != null && currentVersion != Long.MIN_VALUE) {
            log.warn("setting version number for known resource, " +
                    "oldVersion=" + currentVersion + " " +
                    "newVersion=" + version);
        }
        versions.put(resourceName, version);
    }
}
