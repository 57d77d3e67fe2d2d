package com.teltavo.utils;

import android.os.Environment;
import android.util.Base64;

import com.teltavo.exception.LASException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import unnamed.FileHandlesSwitchMap;

/**
 * Handles on files of the SD card or of absolute paths. A failed read gives null, a failed write
 * throws a LASException with code -1.
 */
public final class FileHandles {

	public enum FileType {
		ASSETS, SDCARD, FILES, ABSOLUTE, CACHE
	}

	private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();

	private FileHandles() {
	}

	public static FileHandle absoulte(File file) {
		return new FileHandle(file.getPath(), FileType.ABSOLUTE);
	}

	/** A child of parent; with a null parent the child path stands alone. */
	public static FileHandle absoulte(FileHandle parent, String child) {
		File file = parent == null ? new File(child) : new File(parent.getFile(), child);
		return new FileHandle(file.getPath(), FileType.ABSOLUTE);
	}

	public static FileHandle sdcard(String relativePath) {
		return new FileHandle(relativePath, FileType.SDCARD);
	}

	/** The same file, its operations serialized with every other synchronized handle on it. */
	public static FileHandle synchronizedHandle(FileHandle handle) {
		FileHandle copy = new FileHandle(handle.path, handle.type);
		copy.base64Flags = handle.base64Flags;
		copy.lock = LOCKS.computeIfAbsent(handle.getFile().getAbsolutePath(), k -> new Object());
		return copy;
	}

	public static class FileHandle {
		private final String path;
		private final FileType type;
		private int base64Flags = -1;
		private Object lock = new Object();

		FileHandle(String path, FileType type) {
			this.path = path;
			this.type = type;
		}

		public File getFile() {
			switch (FileHandlesSwitchMap.$SwitchMap$com$las$utils$FileHandles$FileType[type.ordinal()]) {
			case 2:
				return new File(Environment.getExternalStorageDirectory(), path);
			default:
				return new File(path);
			}
		}

		/** Content is stored Base64-coded with these flags (android.util.Base64). */
		public void setBase64Type(int flags) {
			base64Flags = flags;
		}

		public boolean exist() {
			return getFile().exists();
		}

		public boolean notExist() {
			return !exist();
		}

		public boolean delete() {
			synchronized (lock) {
				return getFile().delete();
			}
		}

		public void deleteChildren() {
			synchronized (lock) {
				File[] children = getFile().listFiles();
				if (children != null) {
					for (File child : children) {
						FileUtils.recursiveDelete(child);
					}
				}
			}
		}

		public void deleteDirectory() {
			synchronized (lock) {
				FileUtils.recursiveDelete(getFile());
			}
		}

		public boolean mkDirs() {
			return getFile().mkdirs();
		}

		public boolean createNewFile() {
			synchronized (lock) {
				try {
					mkParent();
					return getFile().createNewFile();
				} catch (IOException e) {
					throw new LASException(-1, e.getMessage());
				}
			}
		}

		public byte[] readBytes() {
			synchronized (lock) {
				File file = getFile();
				if (!file.isFile()) {
					return null;
				}
				try {
					byte[] bytes = Files.readAllBytes(file.toPath());
					return base64Flags < 0 ? bytes : Base64.decode(bytes, base64Flags);
				} catch (IOException | IllegalArgumentException e) {
					return null;
				}
			}
		}

		public void writeBytes(byte[] bytes) {
			synchronized (lock) {
				mkParent();
				try (FileOutputStream out = new FileOutputStream(getFile())) {
					out.write(base64Flags < 0 ? bytes : Base64.encode(bytes, base64Flags));
				} catch (IOException e) {
					throw new LASException(-1, e.getMessage());
				}
			}
		}

		public String readString() {
			byte[] bytes = readBytes();
			return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
		}

		public void writeString(String text) {
			writeString(text, false);
		}

		public void writeString(String text, boolean append) {
			synchronized (lock) {
				String old = append ? readString() : null;
				writeBytes(((old == null ? "" : old) + text).getBytes(StandardCharsets.UTF_8));
			}
		}

		public JSONObject readJSONObject() {
			String text = readString();
			try {
				return text == null ? null : new JSONObject(text);
			} catch (JSONException e) {
				return null;
			}
		}

		public void writeJSONObject(JSONObject json) {
			writeString(json.toString());
		}

		/** One row per line, split at sep; null when the file is absent. */
		public List<String[]> readCSV(String sep) {
			String text = readString();
			if (text == null) {
				return null;
			}
			List<String[]> rows = new ArrayList<>();
			for (String line : text.split("\n")) {
				if (!line.isEmpty()) {
					rows.add(line.split(Pattern.quote(sep), -1));
				}
			}
			return rows;
		}

		public void writeCSV(List<String[]> rows, String sep) {
			StringBuilder text = new StringBuilder();
			for (String[] row : rows) {
				text.append(String.join(sep, row)).append('\n');
			}
			writeString(text.toString());
		}

		private void mkParent() {
			File parent = getFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
		}
	}
}
