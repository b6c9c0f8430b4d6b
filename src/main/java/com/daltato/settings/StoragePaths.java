/*
 * Builds File objects under the app's external files directory, named relative to the held
 * Context; the named subfolders are not created.
 */
package com.daltato.settings;

import android.content.Context;

import java.io.File;

public class StoragePaths {

    private final Context context;

    public StoragePaths(Context context) {
        this.context = context;
    }

    /**
     * If getExternalFilesDir returns null, the File resolves as a relative path.
     */
    private File fileInAppDir(String path) {
        return new File(context.getExternalFilesDir(null), path);
    }

    public File baseDir() {
        return fileInAppDir("base");
    }

    public File demoUploadDir() {
        return fileInAppDir("demo_upload");
    }

}
