/*
 * Posts files as multipart bodies through one HttpClient and reports each file's state through an
 * UploadNotifier. upload handles a single file and returns whether the server accepted it.
 * uploadAll walks a list in order and deletes each accepted file. Both wait and retry while the
 * device is offline or the post throws IOException, and stop after the first answered request,
 * accepted or not.
 */
package com.daltato.sync;

import android.content.Context;
import android.util.Log;

import com.daltato.notification.UploadNotifier;
import com.daltato.sync.ProgressMultipartEntity.ProgressListener;
import com.daltato.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;

public class HttpUploader {

  private static final String LOG_TAG = HttpUploader.class.getSimpleName();

  // limit number of retry attempts
  private static long MAX_RETRIES = 24 * 60 * 60;

  private final Context context;
  private final HttpClient httpClient;
  private final int errorDelaySeconds;
  private final int offlineDelaySeconds;

  public HttpUploader(
      Context context,
      HttpClient httpClient) {
    this.context = context;
    this.httpClient = httpClient;
    // Fixed waits: 15 s after an IOException, 30 s between connectivity checks.
    this.errorDelaySeconds = 15;
    this.offlineDelaySeconds = 30;
  }

  /**
   * Blocks the calling thread for the whole loop, including sleeps and the network call, so it
   * belongs on a worker thread; success stays false if every attempt was offline or threw.
   */
  public boolean upload(final File srcFile,
                    final String destUrl,
                    final boolean enableNotifications) {
    final UploadNotifier notifier = new UploadNotifier(context, srcFile, enableNotifications);
    boolean success = false;
    // MAX_RETRIES is 86400; spent entirely offline at 30 s each, that is 2,592,000 s, about 30
    // days, before giving up.
    for(long retries = 0; retries < MAX_RETRIES; ++retries) {
      Log.d(LOG_TAG, "processing " + srcFile);
      if(!NetworkUtils.isConnected(context)) {
        notifier.setQueued();
        sleepSeconds(offlineDelaySeconds);
        // Offline passes use up attempts just like failed posts.
        continue;
      }
      notifier.setUploading();
      try {
        final boolean response = postFile(srcFile, destUrl, new ProgressListener() {
          @Override
          public void onProgress(long uploadedBytes, long totalBytes) {
            notifier.setProgress(uploadedBytes, totalBytes);
          }
        });
        if(response) {
          success = true;
          notifier.setComplete();
        } else {
          success = false;
          notifier.setFailed("http response error");
        }
        // Any server answer ends the loop, accepted or rejected; only an IOException leads to
        // another attempt.
        break;
      } catch (IOException e) {
        notifier.setFailed(e.getMessage());
        sleepSeconds(errorDelaySeconds);
      }
    }
    return success;
  }

  /**
   * Files are handled one at a time in list order; the next starts only after the current one is
   * accepted, rejected or out of attempts. Rejected files stay on disk.
   */
  public void uploadAll(List<File> files,
                        final String url,
                        final boolean enableNotifications) {
    for(final File f : files) {
      final UploadNotifier notifier = new UploadNotifier(context, f, enableNotifications);
      for(long retries = 0; retries < MAX_RETRIES; ++retries) {
        Log.d(LOG_TAG, "processing " + f);
        if(!NetworkUtils.isConnected(context)) {
          notifier.setQueued();
          sleepSeconds(offlineDelaySeconds);
          continue;
        }
        notifier.setUploading();
        try {
          final boolean response = postFile(f, url, new ProgressListener() {
            @Override
            public void onProgress(long uploadedBytes, long totalBytes) {
              notifier.setProgress(uploadedBytes, totalBytes);
            }
          });
          Log.d(LOG_TAG, "upload success for " + f);
          if(response) {
            notifier.setComplete();
            // Deleting after acceptance keeps the file out of the next directory scan; a failed
            // delete is only logged.
            boolean deleted = f.delete();
            if(!deleted) {
              Log.e(LOG_TAG, "delete failed for " + f);
            }
            Log.d(LOG_TAG, "deleted " + f);
          } else {
            notifier.setFailed("http response error");
          }
          Log.d(LOG_TAG, "finished " + f);
          break;
        } catch (IOException e) {
          Log.d(LOG_TAG, "failed to upload " + f);
          notifier.setFailed(e.getMessage());
          sleepSeconds(errorDelaySeconds);
        }
      }
    }
  }

  private void sleepSeconds(int attemptDelaySeconds) {
    try {
      // 15 becomes 15000 ms and 30 becomes 30000 ms; an interrupt ends the wait early and is only
      // logged, so the caller's loop carries on.
      Thread.sleep(attemptDelaySeconds * 1000);
    } catch (InterruptedException e1) {
      Log.e(LOG_TAG, e1.toString());
    }
  }

  /** Posts a file with an http post
   *
   * @return true if file received OK, false otherwise
   */
  private boolean postFile(File file, String url, ProgressListener progressListener)
      throws IOException {
    // The file travels in a part named file, and the listener fires as the entity is written to
    // the connection.
    ProgressMultipartEntity entity = new ProgressMultipartEntity(progressListener);
    entity.addPart("file", new FileBody(file));
    HttpPost httppost = new HttpPost(url);
    httppost.setEntity(entity);
    HttpResponse response = httpClient.execute(httppost);
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
      String resp = reader.readLine();
      boolean uploadSuccess = false;
      // Accepted only on status 200 with a first body line of exactly SUCCESS; readLine drops the
      // line ending, so SUCCESS followed by a newline passes, while success in lower case or
      // status 201 fails.
      if(response.getStatusLine().getStatusCode() == 200 && "SUCCESS".equals(resp)) {
        uploadSuccess = true;
      }
      if (entity != null) {
        entity.consumeContent();
      }
      return uploadSuccess;
    } finally {
      // Closing the reader closes the response stream; if no reader was made, consuming the entity
      // releases the connection instead.
      if (reader != null) {
        reader.close();
      } else if (response.getEntity() != null) {
        response.getEntity().consumeContent();
      }
    }
  }
}
