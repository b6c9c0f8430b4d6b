package com.daltato.zip;

import com.google.common.io.ByteStreams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipUtil {

	/**
	 * Zips the directory into a file of the same name with a .zip suffix
	 * 
	 * @return The path of the zipped file
	 */
	public static String zipDirectory(String directory) {
		try {
			// The archive sits beside the directory: "/a/run" becomes "/a/run.zip". IO errors are
			// rethrown unchecked.
			String zipName = directory + ".zip";
			zipDirectoryTo(directory, zipName, null);
			return zipName;
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Error zipping dir: " + directory + " Error: "
					+ e.toString());
		} catch (IOException e) {
			throw new RuntimeException("Error zipping dir: " + directory + " Error: "
					+ e.toString());
		}
	}

	/**
	 * Zips a directory to the specified file location. You may specify an optional filter to control which files are
	 * added.
	 * 
	 * @param dir2Zip
	 *            - Directory to zip
	 * @param filename
	 *            - File to zip up to
	 * @param condition
	 *            - Filter, for example to only include images
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void zipDirectoryTo(String dir2Zip, String filename, FileFilter condition)
			throws FileNotFoundException, IOException {
		// An error while adding stays the one thrown; closing still closes the file.
		try (ZipArchiveOutputStream zos = new ZipArchiveOutputStream(new BufferedOutputStream(
				new FileOutputStream(new File(filename).getCanonicalPath())))) {
			// baseDir is canonical so entry names come out relative: base "/d/run" and file
			// "/d/run/img/1.jpg" give "img/1.jpg".
			addToZip(dir2Zip, new File(dir2Zip).getCanonicalPath(), condition, zos);
		}
	}

	private static void addToZip(String dir2zip, String baseDir, FileFilter condition,
			ZipArchiveOutputStream zos)
			throws FileNotFoundException, IOException {
		File zipDir = new File(dir2zip);
		String[] dirList = zipDir.list();
		byte[] readBuffer = new byte[2156];
		int bytesIn = 0;
		for (int i = 0; i < dirList.length; i++) {
			File f = new File(zipDir, dirList[i]);
			// The filter also sees directories, so rejecting a directory skips its whole subtree.
			if (condition != null && !condition.accept(f))
				continue;

			// Directories get no entries of their own, so empty directories do not appear in the
			// archive.
			if (f.isDirectory()) {
				String filePath = f.getCanonicalPath();
				addToZip(filePath, baseDir, condition, zos);
			} else {
				FileInputStream fis = new FileInputStream(f);
				try {
					String path = f.getCanonicalPath();
					String entryPath = path.substring(baseDir.length() + 1);
					ZipArchiveEntry anEntry = new ZipArchiveEntry(entryPath);
					zos.putArchiveEntry(anEntry);
					while ((bytesIn = fis.read(readBuffer)) != -1) {
						zos.write(readBuffer, 0, bytesIn);
					}
					zos.closeArchiveEntry();
				} finally {
					fis.close();
				}
			}
		}
	}

	public static void unzip(InputStream src, File destDir) throws IOException {
		if (!destDir.isDirectory()) {
			throw new AssertionError("destination must be a directory");
		}

		// entries must stay inside the destination directory
		String destDirPath = destDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/out2" from passing as inside "/out".
		String destDirPrefix = destDirPath + File.separator;

		ZipInputStream zis = new ZipInputStream(src);
		try {
		for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
			// Canonical paths resolve "..", so an entry like "../x" is caught by the check below.
			File destFile = new File(destDir, entry.getName());
			String destFilePath = destFile.getCanonicalPath();
			// The destination directory itself is allowed. Anything else must resolve beneath it.
			if (!destFilePath.equals(destDirPath) && !destFilePath.startsWith(destDirPrefix)) {
				zis.close();
				throw new IOException("Zip entry outside destination directory: " + entry.getName());
			}
			if (entry.isDirectory()) {
				destFile.mkdirs();
			} else {
				// Parent directories are created because an archive may list a file before its
				// directory, or omit the directory. Existing files are overwritten.
				if (destFile.getParent() != null) {
					destFile.getParentFile().mkdirs();
				}

				FileOutputStream out = new FileOutputStream(destFile);
				try {
					ByteStreams.copy(zis, out);
				} finally {
					out.close();
				}
			}
		}
		} finally {
			// Closing the ZipInputStream also closes src.
			zis.close();
		}
	}
}
