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
        // createTempFile makes a uniquely named file in the default temporary directory and throws
        // IOException if it cannot. That file is handed to the file store along with the resource.
        File tmpDataFile = File.createTempFile("dbresource", ".tmp");
        return fileStore.writeResource(resource, tmpDataFile);
    }

    @Override
    public long getVersion(String resourceName) {
        return fileStore.getVersion(resourceName);
    }
}
