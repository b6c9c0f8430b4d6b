package com.daltato.util;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Helper functions for interacting with the file system.
 */
public final class FileUtil {

  private FileUtil() {
  }

  /** Joins a path into a single string. */
  public static String joinPath(String... components) {
    // Uses the platform separator, for example "a/b" on Unix.
    return toFile(components).getPath();
  }

  /** Joins a series of strings into a path. None of these components can be a file. */
  public static File toFile(String... pathComponents) {
    File file;
    if (pathComponents.length == 0) {
      file = new File("");
    } else {
      file = new File(pathComponents[0]);
      for (int i = 1; i < pathComponents.length; i++) {
        file = new File(file, pathComponents[i]);
      }
    }
    return file;
  }

  /** Returns a path-like string split into the extension suffix. */
  public static String[] splitExtension(String filepath) {
    String[] parts;

    File file = new File(filepath);
    // Reads the file system. An existing directory never gets an extension.
    if (file.isDirectory()) {
      parts = new String[] {filepath, ""};
    } else {
      int lastPeriodPos = filepath.lastIndexOf('.', filepath.length() - 1);
      int lastSeparatorPos =
          Math.max(filepath.lastIndexOf('/'), filepath.lastIndexOf(File.separatorChar));
      if (lastPeriodPos == -1 || lastPeriodPos < lastSeparatorPos) {
        parts = new String[] {filepath, ""};
      } else {
        // The extension keeps its dot. For example, "a/b.json" becomes {"a/b", ".json"}.
        String base = filepath.substring(0, lastPeriodPos);
        String ext = filepath.substring(lastPeriodPos);
        parts = new String[] {base, ext};
      }
    }
    return parts;
  }

  /**
   * Takes the path for the current platform and normalizes it to the linux path convention. i.e.
   * windows separators get changed to '/'.
   */
  public static String normalizeSeparators(String filepath) {
    String result;
    // Null passes through unchanged.
    if (filepath == null) {
      result = null;
    } else if (File.separator.equals("/")) {
      // Most platforms already are using forward slashes so this is actually what we expect.
      result = filepath;
    } else {
      // Replace the platform separator (e.g. on Windows) with '/'.
      result = filepath.replace(File.separator, "/");
    }
    return result;
  }

  /** Reads the first line of a file and trims the result, or returns the empty string. */
  public static String readFirstLine(File file) {
    // Empty string for an empty or unreadable file. IOExceptions are swallowed.
    String line = "";
    try {
      String firstLine = Files.readFirstLine(file, Charset.defaultCharset());
      // An empty file has no first line.
      if (firstLine != null) {
        line = firstLine.trim();
      }
    } catch (IOException e) {
      // Pass
    }
    return line;
  }

  /**
   * Formats n bytes with a reasonable size prefix as a string.
   */
  public static String formatBytes(long bytes) {
    return formatBytes(bytes, true);
  }

  /**
   * Formats n bytes with a reasonable size prefix as a string.
   */
  public static String formatBytes(long bytes, boolean si) {
    final int unit = si ? 1000 : 1024;
    String s;
    if (bytes < unit) {
      s = bytes + " B";
    } else {
      // exp is floor(log_unit(bytes)). For example, 1536 gives "1.5 kB" with SI units and "1.5
      // KiB" with binary units.
      final int exp = (int) (Math.log(bytes) / Math.log(unit));
      // exp - 1 indexes the prefix string. Exponents up to 6 (exa) are covered.
      final String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
      s = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
    return s;
  }

  /**
   * Formats n bytes out of a total with a size prefix chosen for the total as a string.
   */
  public static String formatProgress(long bytes, long total, boolean si) {
    final int unit = si ? 1000 : 1024;
    String s;
    if (total < unit) {
      s = String.format("%d/%d B", bytes, total);
    } else {
      // The unit is chosen from the total, so both values share one prefix. For example, 512 of
      // 2048 in binary gives "0.5/2.0 KiB".
      final int exp = (int) (Math.log(total) / Math.log(unit));
      final double totalHuman = total / Math.pow(unit, exp);
      // Equal to bytes / unit^exp.
      final double bytesHuman = (bytes * totalHuman) / total;
      final String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
      s = String.format("%.1f/%.1f %sB", bytesHuman, totalHuman, prefix);
    }
    return s;
  }

  /**
   * Lists files in a directory that end with a given extension.
   *
   * @param dirPath path of the form '/sdcard/temp'
   * @param fileExtension extension of the type ".json"
   *
   * @return an array of files matching the given type
   */
  public static File[] listFilesWithExtension(String dirPath, final String fileExtension) {
    File[] result = new File(dirPath).listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        // Only the file name is lower-cased, so fileExtension must be lower-case to match.
        return file.isFile() && file.canRead()
            && file.getName().toLowerCase().endsWith(fileExtension);
      }
    });
    // listFiles returns null when the path is not a directory or on an I/O error. Callers get an
    // empty array instead.
    if (result == null) {
      result = new File[0];
    }
    return result;
  }

  /** Strips the given prefix path from the input path. */
  public static String stripPrefix(String prefixPath, String fullPath) {
    // Plain string prefix match. For example, "/sd" and "/sd/x" give "/x", keeping the leading
    // separator.
    return (fullPath.startsWith(prefixPath)) ? fullPath.substring(prefixPath.length()) : fullPath;
  }
}
