/*
 * Stores cache entries as files in one directory, limited by a total byte size and a file count. A
 * file's name is its creation time, a separator, then a key: operation, version, and either the
 * Md5 digest of condition plus tag or a zero-padded hex counter. Lookups find a file by that key
 * suffix, and get reads the creation time back from the name to enforce a maximum age. Reading
 * touches the modification time and trimming deletes oldest-modified first, so eviction goes by
 * least recent use. Every public method is synchronized on the instance.
 */
package unnamed;

import android.text.TextUtils;

import com.teltavo.ILASCache;
import com.teltavo.utils.FileHandles;
import com.teltavo.utils.FileUtils;
import com.teltavo.utils.LASUtils;
import com.teltavo.utils.Md5;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 文件缓存类. 缓存文件名由创建时间、操作、版本和条件摘要(或递增编号)组成.
 */
public class FileCache implements ILASCache {
  /**
   * Static counter shared by all instances, giving each condition-less entry a distinct key within
   * one process.
   */
  private static int nextIdCounter = 0;

  /**
   * Limit on the summed length, in bytes, of all files in the directory.
   */
  private final int maxSize;

  /**
   * Limit on the number of files in the directory.
   */
  private final int maxCount;

  private final File cacheDir; 

  private FileHandles.FileHandle directoryHandle;

  public FileCache(FileHandles.FileHandle dir, int maxSize, int maxCount) {
    if (dir == null) {
      throw new NullPointerException("Cache Directory cannot be null.");
    }
    cacheDir = dir.getFile();
    this.maxSize = maxSize;
    this.maxCount = maxCount;
    // Directory operations go through a synchronized handle; mkDirs makes sure the directory
    // exists before the first listing.
    this.directoryHandle = FileHandles.synchronizedHandle(dir); 
    this.directoryHandle.mkDirs();
  }

  public synchronized void clear() {
    directoryHandle.deleteDirectory();
  }

  public synchronized void remove(Entry entry) {
    File cacheFile = findFile(makeFileKey(entry));
    if (cacheFile != null && cacheFile.exists()) {
      cacheFile.delete();
    }
  }

  public synchronized File put(Entry entry) {
    String fileKey = makeFileKey(entry);
    // Deleting the earlier file first keeps one file per key, since the new name's time prefix can
    // differ from the old one.
    File oldCacheFile = findFile(fileKey);
    if (oldCacheFile != null && oldCacheFile.exists()) {
      oldCacheFile.delete();
    }
    // newCacheFile also stamps entry.mCreateTime when it is zero.
    File cacheFile = newCacheFile(fileKey, entry);

    FileHandles.FileHandle handle = FileHandles.absoulte(cacheFile);
    // Null or empty data still creates an empty file, so the key counts as cached.
    if (!TextUtils.isEmpty(entry.mData)){
      handle.writeString(entry.mData);
    }else{
      handle.createNewFile();
    }

    // Trimming runs after the write, so the new file counts toward the limits.
    trimToLimits();

    return cacheFile;
  }

  @Override
  public synchronized void removeFiles(List<File> files) {
    FileUtils.deleteFiles(files);
  }

  @Override
  public synchronized void removeFile(File file) {
    FileUtils.recursiveDelete(file);
  }

  @Override
  public synchronized List<File> getOldestFiles(int max) {
    // Returns null instead of an empty list when the directory is empty or cannot be listed;
    // otherwise returns up to max files, oldest-modified first.
    File[] files = getDirectory().listFiles();
    List<File> list = new ArrayList<File>();
    if (files != null && files.length > 0) {
      // Clamps the count to the files present, e.g. 3 files and max 5 gives 3.
      max = files.length < max ? files.length : max;
      Arrays.sort(files, new LastModifiedComparator(this));
      list.addAll(Arrays.asList(files).subList(0, max));
    } else {
      list = null;
    }
    return list;
  }

  public synchronized Entry get(Entry entry, long maxAgeMills) {
    File file = findFile(makeFileKey(entry));

    // check whether the file exists
    if (file == null) {
      entry.mData = null;
    } else {
      // check whether the file is valid cache
      Date date = new Date();
      // Age is measured from the creation time in the name, not the modification time, so reading
      // never extends an entry's life. Example: maxAgeMills 60000 at time 100000 gives 40000; a
      // file created at 39999 is stale, one created at 40000 is not.
      long earliestTime = date.getTime() - maxAgeMills;
      if (getCreateTime(file) < earliestTime) {
        // A stale file stays on disk; only trimming deletes it.
        entry.mData = null;
      } else {
        // Touching the modification time marks the file as recently used, moving it to the end of
        // the trim order.
        file.setLastModified(date.getTime());
        entry.mData = FileHandles.absoulte(file).readString();
      }
    }
    return entry;
  }

  private synchronized long getCreateTime(File file) {
    String name = file.getName();
    // Parses the digits before the first separator; a name without the separator, or with a
    // non-numeric prefix, throws.
    return Long.parseLong(name.substring(0, name.indexOf(LASUtils.Separator.WAVE.value())));
  }

  private synchronized void trimToLimits() {
    File[] files = getDirectory().listFiles();
    int count = files.length;
    int size = 0;
    for (File f : files) {
      size += f.length();
    }
    // Deletes oldest-modified first and stops once both count and size are within limits. Example:
    // maxCount 2 with 4 files of small size deletes the two least recently used.
    if (count > maxCount || size > maxSize) {
      Arrays.sort(files, new LastModifiedComparator(this));
      for (File f : files) {
        count--;
        size -= f.length();
        FileUtils.recursiveDelete(f);
        if (count <= maxCount && size <= maxSize) {
          return;
        }
      }
    }
  }

  private String makeFileKey(Entry entry) {
    String condition = entry.mCondition;
    String key;
    // Without a condition the key ends in the next counter value, so each such key is new, and get
    // or remove cannot find the file again.
    if (TextUtils.isEmpty(condition)) {
      key = entry.mOp + LASUtils.Separator.WAVE.value()
          + entry.mVersion
          + LASUtils.Separator.WAVE.value()
          + nextHexId();
    } else {
      if (!TextUtils.isEmpty(entry.mTag)) {
        // The tag is appended before hashing, so the same condition with different tags maps to
        // different files.
        condition += entry.mTag;
      }

      key = entry.mOp + LASUtils.Separator.WAVE.value()
          + entry.mVersion
          + LASUtils.Separator.WAVE.value()
          + Md5.encode(condition);
    }
     
    return key;
  }

  private synchronized String nextHexId() {
    // Pads to eight hex digits, e.g. counter 26 gives 0000001a; longer values are left as they
    // are.
    String id = Integer.toHexString(nextIdCounter++);
    if (id.length() < 8) {
      char[] padding = new char[8 - id.length()];
      Arrays.fill(padding, '0');
      id = new String(padding) + id;
    }
    return id;
  }

  private synchronized File newCacheFile(String fileKey, Entry entry) {
    // A nonzero mCreateTime already on the entry is kept, and the name prefix, and so the age,
    // starts from it.
    if (entry.mCreateTime == 0) {
      Date date = new Date();
      entry.mCreateTime = date.getTime();
    }
    String fileName = entry.mCreateTime + LASUtils.Separator.WAVE.value()
        + fileKey;
    return new File(getDirectory(), fileName);
  }

  private synchronized File findFile(String fileKey) {
    // Matching on separator plus key requires the whole key to follow a separator; if several
    // files match, the first in listing order is returned.
    String suffix = LASUtils.Separator.WAVE.value() + fileKey;
    File[] files = getDirectory().listFiles(
        new SuffixFilter(this, suffix));
    return files == null || files.length == 0 ? null : files[0];
  }

  private File getDirectory() {
    return cacheDir;
  }

}
