/*
 * Wraps an input stream and reports the running count of bytes read, against a fixed total, to a
 * listener after every read call. Both read methods read from the wrapped stream directly and add
 * only real bytes to the shared counter.
 */
package com.daltato.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream2 extends FilterInputStream {
  public interface ProgressListener {
    void onProgress(long bytesRead, long totalBytes);
  }

  private final ProgressListener listener;
  private final long totalBytes;
  private long bytesRead;

  public CountingInputStream2(InputStream in, long total, ProgressListener listener) {
    super(in);
    this.listener = listener;
    this.totalBytes = total;
    this.bytesRead = 0;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int count = in.read(b, off, len);
    // -1 marks the end of the stream and is no byte read.
    if (count > 0) {
      bytesRead += count;
    }
    // The listener fires on every call, including one that returns -1 or 0, so it also gets the
    // final count at end of stream.
    listener.onProgress(bytesRead, totalBytes);
    return count;
  }

  @Override
  public int read() throws IOException {
    int value = in.read();
    if (value != -1) {
      bytesRead += 1;
    }
    listener.onProgress(bytesRead, totalBytes);
    return value;
  }
}
