/*
 * Keeps upload state as subdirectories under baseDir and moves a run's data directory through them
 * by renames. For upload, the data goes into a compress folder, is zipped into a compressed
 * folder, is queued in upload, and moves to uploaded after a successful post. For storage, the zip
 * ends in not_uploaded. The upload entry point only queues work on CompressAndUploadService,
 * passing this instance. writeToIntent and fromIntent carry the three settings through an Intent
 * so an equivalent instance can be rebuilt elsewhere. The constructor creates every subdirectory
 * first, so later steps can expect them to exist.
 */
package com.daltato.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.common.collect.Lists;
import com.daltato.maprun.MapRunFactory;
import com.daltato.notification.CompressionNotifier;
import com.daltato.sync.service.CompressAndUploadService;
import com.daltato.util.FileUtil;
import com.daltato.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

public class DataUploadDb implements MapRunFactory.RunUploader {

  private final String LOG_TAG = DataUploadDb.class.getSimpleName();
  private final Context context;
  private final String baseDir;
  private final String destUrl;
  private final boolean notifyUser;
  private final HttpUploader uploader;


  public DataUploadDb(Context context, String baseDir, String destUrl, boolean notifyUser) {
    this.context = context;
    this.baseDir = baseDir;
    this.destUrl = destUrl;
    this.notifyUser = notifyUser;
    // One client per instance, reused by every uploadFile call made through it.
    uploader = new HttpUploader(context, new DefaultHttpClient());
    createSubdirs();
  }

  private void createSubdirs() {
    // These names are the states; the list and compress methods refer to the same literal strings,
    // so renaming one here means changing them there too.
    String[] basedirDirs = {
        "prepare",
        "compress_for_upload",
        "compressed_for_upload",
        "upload",
        "uploaded",
        "compress_for_storage",
        "compressed_for_storage",
        "not_uploaded"
    };
    for(String dir : basedirDirs) {
      // mkdirs returns false when the folder already exists, and that result is ignored, so
      // construction is repeatable.
      new File(baseDir, dir).mkdirs();
    }
  }

  @Override
  public void upload(String dataDir) {
    // Nothing is compressed or sent here; the work runs later in the service, which is handed this
    // instance.
    CompressAndUploadService.enqueue(context, this, new File(dataDir));
  }

  @Override
  public File getStagingDir() {
    return FileUtil.toFile(baseDir, "prepare");
  }

  /**
   * Results are concatenated in queued, uploaded, not-uploaded order; anything still in the
   * compress folders is not listed.
   */
  public List<File> listAllFiles() {
    List<File> allFiles = Lists.newArrayList();
    allFiles.addAll(listUploadFiles());
    allFiles.addAll(listUploadedFiles());
    allFiles.addAll(listNotUploadedFiles());
    return allFiles;
  }

  private List<File> listSubdir(String subdir){
    // listFiles returns null for a missing or unreadable folder, and Arrays.asList then throws
    // NullPointerException; otherwise the list is fixed-size.
    return Arrays.asList(FileUtil.toFile(baseDir, subdir).listFiles());
  }

  public List<File> listUploadFiles() {
    return listSubdir("upload");
  }

  public List<File> listUploadedFiles() {
    return listSubdir("uploaded");
  }

  public List<File> listNotUploadedFiles() {
    return listSubdir("not_uploaded");
  }

  /**
   * Plain string prefix test on absolute paths: with baseDir /data/runs, /data/runs/prepare/r1
   * gives true and /data/other/r1 gives false.
   */
  private boolean isInBaseDir(String dir) {
    String absDir = new File(dir).getAbsolutePath();
    String absBaseDir = new File(baseDir).getAbsolutePath();
    return absDir.startsWith(absBaseDir);
  }

  private void checkInBaseDir(String dir) {
    if(!isInBaseDir(dir)) {
      throw new AssertionError(
          "Expected directory to be contained in basedir, dir=" + dir +
              " basedir=" + baseDir
      );
    }
  }

  /**
   * On success the progress notification is removed; the failure path switches it to an error
   * message instead.
   */
  private void compressDirectory(String dataDir, String destFile) {
    Log.d(LOG_TAG, "Zipping directory " + dataDir);
    final CompressionNotifier notifier = new CompressionNotifier(context,
        new File(dataDir),
        notifyUser);
    notifier.notifyStarted();
    try {
      ZipUtil.zipDirectoryTo(dataDir, destFile, null);
      notifier.cancel();
    } catch (IOException e) {
      // A failure here is reported but not thrown. The partial zip at destFile is removed, so the
      // caller's move of it fails.
      notifier.notifyFailed(e.getMessage());
      new File(destFile).delete();
    }
  }

  private boolean uploadFile(File srcFile, String destUrl) {
    Log.d(LOG_TAG, "Uploading directory " + srcFile + " to " + destUrl);
    return uploader.upload(srcFile, destUrl, notifyUser);
  }

  /**
   * Worked case: for dataDir .../prepare/run7, dirId is run7; it is renamed to
   * compress_for_upload/run7, zipped to compressed_for_upload/run7.zip, renamed to
   * upload/run7.zip, posted, and on acceptance renamed to uploaded/run7.zip. A failed rename
   * throws IOException and leaves earlier steps as they are.
   */
  public void compressAndUpload(String dataDir) throws IOException {
    String dirId = new File(dataDir).getName();
    File compressPath = FileUtil.toFile(baseDir, "compress_for_upload", dirId);
    File zipfilePath = FileUtil.toFile(baseDir, "compressed_for_upload", dirId + ".zip");
    File uploadPath = FileUtil.toFile(baseDir, "upload", dirId + ".zip");
    File completedPath = FileUtil.toFile(baseDir, "uploaded", dirId + ".zip");

    // The check runs before any rename, so a directory outside baseDir raises AssertionError and
    // stays where it was.
    checkInBaseDir(dataDir);
    boolean movedToCompress = new File(dataDir).renameTo(compressPath);
    if(!movedToCompress) {
      throw new IOException("Can't move " + dataDir + " to " + compressPath);
    }
    compressDirectory(compressPath.getPath(), zipfilePath.getPath());
    boolean movedToUploaded = zipfilePath.renameTo(uploadPath);
    if(!movedToUploaded) {
      throw new IOException("Can't move " + zipfilePath + " to " + uploadPath);
    }
    // A file the server did not accept stays queued in upload.
    if(!uploadFile(uploadPath, destUrl)) {
      return;
    }
    boolean movedToComplete = uploadPath.renameTo(completedPath);
    if(!movedToComplete) {
      throw new IOException("Can't move " + uploadPath + " to " + completedPath);
    }
  }

  /**
   * Same rename chain as compressAndUpload without the network step: run7 goes to
   * compress_for_storage/run7, then compressed_for_storage/run7.zip, then not_uploaded/run7.zip.
   */
  public void compressForStorage(String dataDir) throws IOException {
    String dirId = new File(dataDir).getName();
    File compressPath = FileUtil.toFile(baseDir, "compress_for_storage", dirId);
    File zipfilePath = FileUtil.toFile(baseDir, "compressed_for_storage", dirId + ".zip");
    File completedPath = FileUtil.toFile(baseDir, "not_uploaded", dirId + ".zip");

    checkInBaseDir(dataDir);
    boolean movedToCompress = new File(dataDir).renameTo(compressPath);
    if(!movedToCompress) {
      throw new IOException("Can't move " + dataDir + " to " + compressPath);
    }
    compressDirectory(compressPath.getPath(), zipfilePath.getPath());
    boolean movedToCompleted = zipfilePath.renameTo(completedPath);
    if(!movedToCompleted) {
      throw new IOException("Can't move " + zipfilePath + " to " + completedPath);
    }
  }

  public void writeToIntent(Intent intent) {
    // Stored as an absolute path so the value read back by fromIntent does not depend on the
    // reader's working directory.
    intent.putExtra("com.daltato.sync.DataUploadDb.BASE_DIR", new File(baseDir).getAbsolutePath());
    intent.putExtra("com.daltato.sync.DataUploadDb.DEST_URL", destUrl);
    intent.putExtra("com.daltato.sync.DataUploadDb.NOTIFY_USER", notifyUser);
  }


  public static DataUploadDb fromIntent(Context context, Intent intent) {
    Bundle data = intent.getExtras();
    String baseDir = data.getString("com.daltato.sync.DataUploadDb.BASE_DIR");
    String destUrl = data.getString("com.daltato.sync.DataUploadDb.DEST_URL");
    // Keys must match writeToIntent; a missing notify flag becomes false, while a missing base
    // directory or URL arrives as null.
    boolean enableNotifications = data.getBoolean("com.daltato.sync.DataUploadDb.NOTIFY_USER", false);
    return new DataUploadDb(context, baseDir, destUrl, enableNotifications);
  }

  @Override
  public String toString() {
    return "DataUploadDb{" +
        "basedir=" + baseDir +
        ", desturl=" + destUrl +
        ", showNotifications=" + notifyUser +
        '}';
  }
}
