package com.daltato.resource.download;

import com.daltato.resource.DiskResourceSource;
import com.daltato.resource.ResourceSource;

import java.io.File;
import java.io.IOException;

public class FileResourceLoader implements ResourceSource {
    private final DiskResourceSource fileStore;

    public FileResourceLoader(File basepath) {
        fileStore = new DiskResourceSource(basepath);
    }

    @Override
    public Resource loadResource(String resourceName) throws IOException {
        return fileStore.loadResource(resourceName);
    }

    @Override
    public Resource saveResource(Resource resource) throws IOException {
        // The file store writes a temporary file beside the resource and renames it into place (a
        // rename from the default temporary directory fails across filesystems).
        return fileStore.saveResource(resource);
    }

    @Override
    public long getVersion(String resourceName) {
        return fileStore.getVersion(resourceName);
    }
}
