/*
 * Wraps a multipart entity so that writing it reports progress. writeTo puts a counting filter
 * around the destination stream. After every write, the filter calls the listener with the bytes
 * written so far and the total from getContentLength.
 */
package com.daltato.sync;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private final long total;
        private long bytesWritten;

        public ProgressOutputStream(
                OutputStream out, ProgressListener listener, long total) {
            super(out);
            this.listener = listener;
            // Fixed when writeTo starts; getContentLength gives -1 when the body length is
            // unknown, so listeners then see a total of -1.
            this.total = total;
            this.bytesWritten = 0;
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            // Overriding this avoids FilterOutputStream's default of pushing each byte through
            // write(int), which would be slower and report once per byte.
            out.write(b, off, len);
            bytesWritten += len;
            // Runs on the writing thread once per chunk, so a slow listener slows the upload
            // itself.
            listener.onProgress(bytesWritten, total);
        }

        @Override
        public void write(final int b1) throws IOException {
            out.write(b1);
            bytesWritten += 1;
            listener.onProgress(bytesWritten, total);
        }
    }

    public static interface ProgressListener {
        void onProgress(long transferred, long total);
    }

    private ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // The wrapper is built per call, so the byte count starts at zero each time the entity is
        // written.
        super.writeTo(new ProgressOutputStream(
                outstream, listener, getContentLength()));
    }
}
