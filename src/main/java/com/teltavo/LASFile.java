package com.teltavo;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.FileHandles;
import com.teltavo.utils.FileHandles.FileHandle;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code LASFile} is a local representation of the file data that will be stored on the LAS
 * cloud.
 */
public class LASFile {

    // should not larger then 100M
    private static final int LAS_FILE_SIZE_LIMIT = 1024 * 1024 * 100;

    private String name;
    private byte[] data;
    private String contentType;
    private String url;

    private boolean dirty;
    private String taskId;

    /**
     * Creates a new {@code LASFile} instance from the given data bytes and content type.
     *
     * @param name        The file name.
     * @param data        The file data.
     * @param contentType The content type.
     * @throws IllegalArgumentException Thrown if data is larger than 100 MB.
     */
    public LASFile(String name, byte[] data, String contentType) {
        // A null array fails here with NullPointerException. The limit is 1024 * 1024 * 100 =
        // 104,857,600 bytes, and an array of exactly that size is still accepted because the test
        // is strictly greater.
        if (data.length > LAS_FILE_SIZE_LIMIT) {
            throw new IllegalArgumentException(String.format(this.getClass().getSimpleName() + " must be less than %d bytes", LAS_FILE_SIZE_LIMIT));
        }

        this.name = name;
        // The bytes are copied, so later writes to the caller's array do not change this file.
        this.data = Arrays.copyOf(data, data.length);
        this.contentType = contentType;
        // Data built in memory starts dirty and stays so until updateFromJson() or setData()
        // clears it.
        this.dirty = true;
    }

    /**
     * Creates a new {@code LASFile} instance from the given data bytes with the determined content
     * type.
     *
     * @param name A {@code String} representing the name for the file.
     * @param data A {@code byte[]} for the data for the file.
     */
    public LASFile(String name, byte[] data) {
        this(name, data, null);
    }

    /**
     * Creates a new {@code LASFile} instance from the given data bytes with the determined content
     * type.
     *
     * @param data A {@code byte[]} for the data for the file.
     */
    public LASFile(byte[] data) {
        this(null, data, null);
    }

    /**
     * Creates a new {@code LASFile} instance from the given data bytes and content type.
     *
     * @param data        The file data.
     * @param contentType The content type.
     */
    public LASFile(byte[] data, String contentType) {
        this(null, data, contentType);
    }

    /**
     * This is a reference to a remote file. Data and content type stay null and dirty stays false
     * until data is set or downloaded.
     */
    public LASFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isDataAvailable() {
        // True when the bytes are in memory or a copy exists on disk under the name getCacheFile()
        // derives.
        return data != null || getCacheFile().exist();
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Gets the file's data.
     *
     * @return The file's data, or {@code null} if no data has been set.
     */
    public byte[] getData() {
        return data;
    }

    public String getUrl() {
        return url;
    }

    /**
     * If the name is empty, the last segment of the url is used.
     *
     * @return cacheFile
     */
    public FileHandle getCacheFile() {
        FileHandle file = null;

        // The name wins over the url. With no name, the url "a/b/c.png" maps to "c.png". With
        // neither, the result is null.
        if (TextUtils.isEmpty(getName())) {
            if (!TextUtils.isEmpty(getUrl())) {
                // split drops trailing empty strings, so "a/b/" yields "b" rather than an empty
                // segment.
                String[] strings = getUrl().split("/");
                file = FileHandles.absoulte(getCacheFolder(), strings[strings.length - 1]);
            }
        } else {
            file = FileHandles.absoulte(getCacheFolder(), getName());
        }

        return file;
    }

    /**
     * If the name is empty, the last segment of the url is used.
     *
     * @return filesFile
     */
    public FileHandle getFilesFile() {
        FileHandle file = null;

        // Uses the same naming rules as getCacheFile(), but under the persistent files folder.
        if (TextUtils.isEmpty(getName())) {
            if (!TextUtils.isEmpty(getUrl())) {
                String[] strings = getUrl().split("/");
                file = FileHandles.absoulte(getFilesFolder(), strings[strings.length - 1]);
            }
        } else {
            file = FileHandles.absoulte(getFilesFolder(), getName());
        }

        return file;
    }

    public String getMimeType() {
        String mimeType = getContentType();
        // An explicit content type always wins. Otherwise the text after the last dot is used, so
        // "photo.tar.gz" looks up "gz".
        if (TextUtils.isEmpty(mimeType) && getName() != null && getName().lastIndexOf(".") != -1) {
            String ext = getName().substring(getName().lastIndexOf(".") + 1);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }

        // Use default
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * Updates name and url from the given JSON and writes the data to the cache.
     **/
    public void updateFromJson(JSONObject json) {
        if (json.has("name")) {
            try {
                name = json.getString("name");
            } catch (JSONException e) {
                throw ExceptionHandler.parseJsonError(e);
            }
        }
        if (json.has("url")) {
            try {
                url = json.getString("url");
            } catch (JSONException e) {
                throw ExceptionHandler.parseJsonError(e);
            }
        }
        // Name and url are taken from the response first, so the cache file below is written under
        // the returned name.
        dirty = false;
        taskId = null;

        // Dump the data to the cache.
        getCacheFile().writeBytes(this.data);
    }

    /**
     * Both folders use the subdirectory "files". One lives in the cache area and the other in the
     * persistent area.
     */
    static FileHandle getCacheFolder() {
        return LASConfig.getCacheSubdirectory("files");
    }

    static FileHandle getFilesFolder() {
        return LASConfig.getSubdirectory("files");
    }

    public void setData(byte[] data) {
        // Unlike the constructors, this keeps the caller's array as is, without a copy or size
        // check.
        this.data = data; // Set as local data
        this.dirty = false;

        taskId = null;

        // Store the data on disk
        getCacheFile().writeBytes(this.data);
    }

    /**
     * Sets a taskId for the current file upload request. Any previous pending request will be
     * cancelled.
     */
    public void setTaskId(String taskId) {
        // cancel() looks up the previous taskId, so it must run before the new id is stored.
        LASFileManager.cancel(this);
        this.taskId = taskId;
    }

    String getTaskId() {
        return taskId;
    }

}
