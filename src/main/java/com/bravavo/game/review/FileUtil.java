/*
 * Builds a text file path under a named directory and reads, replaces or deletes that file. The
 * directory sits on external storage when it is mounted and in the app's private files directory
 * otherwise. Each of the three file operations first resolves the path through getStorageFile and
 * does nothing, or returns null, when that yields no file. IO failures are printed and not thrown,
 * so callers only ever see null or no effect.
 */
package com.bravavo.game.review;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {
	
	/**
	 * Reads go in chunks of this many chars. For example, a 2500-char file arrives as 1024, 1024
	 * and 452.
	 */
	private static final int READ_BLOCK_SIZE = 1024;
	
	private static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Returns null when the chosen root is null or not writable, and creates the named directory
	 * on first use. A null dirName throws before any storage is touched.
	 */
	private static File getStorageFile(Context context, String dirName, String fileName) {
		if (dirName == null) {
			throw new IllegalStateException("You should call setDIR_NAME(String dIR_NAME) first.");
		}
		
		File file = null;
		File root;
		
		// Mounted external storage takes priority, so the same names can point at different files
		// depending on the media state at call time.
		if (isExternalStorageWritable()) {
			 root = Environment.getExternalStorageDirectory();
		} else {
			root = context.getFilesDir();
		}
		// file stays null here, and every caller treats that null as a silent no-op.
		if (root != null && root.canWrite()) { 
			File dir = new File(root, dirName); 
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir, fileName);
		}
		return file;
	}
	
	/**
	 * Replaces any existing content; does nothing when the storage root is not writable. IO errors
	 * are only logged. Both this and readFromFile use the
	 * default charset, so they stay consistent.
	 */
	protected static void writeToFile(Context context, String dirName, String fileName, String content) {
		File file = getStorageFile(context, dirName, fileName);
		if (file == null) {
			return;
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = new FileOutputStream(file);
			osw = new OutputStreamWriter(fos);
			osw.write(content);
			osw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected static String readFromFile(Context context, String dirName, String fileName) {
		File file = getStorageFile(context, dirName, fileName);
		if (file != null) {
			String ret = "";
			FileInputStream fis = null;
			InputStreamReader isr = null;
			try {
				// A missing file returns null, while an existing empty file returns an empty
				// string because the loop never runs.
				if (!file.exists()) {
					return null;
				}
				fis = new FileInputStream(file);
				isr = new InputStreamReader(fis);
				char[] inputBuffer = new char[READ_BLOCK_SIZE];
				String data = null;
				int charRead;
				// read returns -1 at end of stream, which ends the loop. Each chunk is copied only
				// up to charRead, so stale chars from the previous chunk are never appended.
				while ((charRead = isr.read(inputBuffer)) > 0) {
					data = String.copyValueOf(inputBuffer, 0, charRead);
					ret += data;
					inputBuffer = new char[READ_BLOCK_SIZE];
				}
				return ret;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (isr != null) {
						isr.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failure while closing returns null, and this return in finally replaces
					// the ret already being returned.
					return null;
				}
			}
		}
		// Reached when no storage file could be resolved or after an open or read exception was
		// caught.
		return null;
	}
	
	protected static void removeFile(Context context, String dirName, String fileName) {
		File file = getStorageFile(context, dirName, fileName);
		if (file != null) {
			file.delete();
		}
	}
	
}
