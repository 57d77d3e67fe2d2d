/*
 * Fetches the bytes of a LASFile for a callback, using a locally stored copy when there is one and
 * otherwise downloading over HTTP on an AsyncTask. start first checks the cache file and then the
 * files copy, and delivers any bytes found at once. Otherwise download runs on the background
 * thread and reports percent progress. handleResult then runs on the main thread, stores the bytes
 * on the file and calls finish. cancel sets a volatile flag that download checks before connecting
 * and after each read, and that handleResult checks before delivering.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Pair;

import com.teltavo.LASFile;
import com.teltavo.LASFileManager;
import com.teltavo.callback.LASCallback;
import com.teltavo.callback.ProgressCallback;
import com.teltavo.exception.LASException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 请求类型 请求文件
class  FileDownloader extends BaseRequest {
    // 次请求任务
    private String key;
    // 关联的文件
    private LASFile file;
    // 文件响应回调
    private LASCallback<byte[]> callback;
    // 进度回调
    private ProgressCallback progressCallback;
    // 是否取消
    private volatile boolean cancelled;

    /**
     * Registers this downloader with LASFileManager and stores the returned key on the file as its
     * task id. The key is released when cached bytes are delivered, or in the finally block of
     * download.
     */
    FileDownloader(LASFile file, LASCallback<byte[]> callback, ProgressCallback progressCallback) {
        this.file = file;
        this.callback = callback;
        this.progressCallback = progressCallback;
        this.key = LASFileManager.register(this);
        this.file.setTaskId(key);
    }

    /**
     * Cached bytes are delivered at once on the caller's thread. The key is released here because
     * download, which otherwise releases it, never runs on this path.
     */
    void start() {
        byte[] bytes = readCachedBytes();
        if (bytes != null) {
            LASFileManager.unregister(key);
            finish(callback, bytes, null, null);
        } else {
            new DownloadTask(file.getUrl()).execute();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    private byte[] readCachedBytes() {
        byte[] bytes = file.getCacheFile().readBytes();
        // An empty cache file counts as missing, so the files copy is tried next. An empty result
        // from both becomes null, so start takes the network path.
        if (bytes == null || bytes.length <= 0) {
            bytes = file.getFilesFile().readBytes();
        }
        return bytes == null || bytes.length <= 0 ? null : bytes;
    }

    private Pair<String, Object> download(String url) {
        Pair<String, Object> result = null;
        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        // A download cancelled before it starts returns null without connecting, and handleResult
        // skips it because the same flag is still set.
        if (!isCancelled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = "http://" + url;
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Any status other than 200, including other 2xx codes, becomes an "e" pair
                // holding a LASException with the status code and message.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    LASException exception = new LASException(connection.getResponseCode(),
                            connection.getResponseMessage());
                    result = new Pair<>("e", exception);
                } else {
                    int contentLength = connection.getContentLength();
                    long downloadSize = 0;
                    is = connection.getInputStream();
                    File cacheFile = file.getCacheFile().getFile();
                    os = new FileOutputStream(cacheFile);
                    byte[] bs = new byte[4096];
                    while (true) {
                        int read;
                        read = is.read(bs);
                        if (read <= 0)
                            break;
                        // A cancel seen mid-transfer returns null, and the finally block still
                        // closes the streams, disconnects and releases the key.
                        if (isCancelled()) {
                            is.close();
                            return null;
                        }
                        downloadSize += read;
                        // Progress is reported only when the server sent a positive
                        // Content-Length; with 1000 bytes expected and 250 read so far, 250 * 100
                        // / 1000 gives 25.
                        if (contentLength > 0 && progressCallback != null) {
                            int progress = (int) (downloadSize * 100.0f / contentLength);
                            progressCallback.internalDone(progress, null);
                        }
                        baos.write(bs, 0, read);
                    }
                    result = new Pair<>("result", baos.toByteArray());
                }
            } catch (IOException e) {
                // I/O failures, including a connect that exceeds the 15 second timeout, are
                // wrapped in a LASException under the "e" key.
                result = new Pair<>("e", new LASException(e));
            } finally {
                try {
                    if (os != null)
                        os.close();
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // The key is released on every path that got past the cancel check, whether the
                // download succeeded or failed.
                LASFileManager.unregister(key);
            }
        }
        return result;
    }

    /**
     * Results are pairs keyed "e" for a LASException or "result" for the downloaded bytes, and
     * handleResult tells them apart by that key.
     */
    class DownloadTask extends AsyncTask<Void, Void, Pair<String, Object>> {
        private String url;

        public DownloadTask(String url) {
            this.url = url;
        }

        protected Pair<String, Object> downloadFile(Void... params) {
            return download(url);
        }

        protected void handleResult(Pair<String, Object> result) {
            // A cancelled download delivers nothing to the callback, which also keeps a null
            // result from being read.
            if (!FileDownloader.this.isCancelled()) {
                if ("e".equals(result.first)) {
                    finish(callback, null, (LASException) result.second, null);
                } else {
                    // The bytes are stored on the file before finish is called.
                    file.setData((byte[]) result.second);
                    finish(callback, (byte[]) result.second, null, null);
                }
            }
        }

        @Override
        protected Pair<String, Object> doInBackground(Void... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(Pair<String, Object> result) {
            handleResult(result);
        }

    }
}
