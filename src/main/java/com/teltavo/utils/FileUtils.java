/*
 * Storage helpers: whether external storage is mounted, and depth-first deletion that removes a
 * directory's children before the directory itself. A null list is ignored, and delete failures
 * are not reported.
 */
package com.teltavo.utils;

import android.os.Environment;

import java.io.File;
import java.util.List;

public final class FileUtils {

	private FileUtils() {
	}

	public static boolean isSDCardEnabled() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void deleteFiles(List<File> files) {
		if (files != null) {
			for (File file : files) {
				recursiveDelete(file);
			}
		}
	}

	public static void recursiveDelete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDelete(child);
			}
		}
		file.delete();
	}
}
