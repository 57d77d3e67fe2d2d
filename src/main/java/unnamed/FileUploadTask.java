/*
 * Uploads a LASFile's bytes with an HTTP PUT on a background AsyncTask and reports the outcome to
 * a callback. The constructor registers the task with LASFileManager and stamps the file with the
 * returned tag. execute() starts UploadTask, whose background step runs uploadInBackground() and
 * whose post-execute step hands the resulting LASException, or null on success, to finish().
 * cancel() sets a volatile flag that the worker thread reads, and it also aborts the request and
 * shuts down the client. The flag and the abort stop the PUT in flight, the chunked body writer
 * and the final notification.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.teltavo.LASConfig;
import com.teltavo.LASFile;
import com.teltavo.LASFileManager;
import com.teltavo.callback.LASCallback;
import com.teltavo.callback.ProgressCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.exception.LASException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class FileUploadTask extends BaseRequest {

    /**
     * Held so that cancel() can abort a PUT still in progress.
     */
    private HttpPut request;
    private HttpClient client;
    private UploadTask task;

    private AbstractCommand spec;
    private LASFile file;
    private LASCallback<JSONObject> callback;
    private ProgressCallback progress;
    /**
     * Written by cancel() on the caller's thread and read on the worker thread, here and in
     * ProgressEntity.writeTo.
     */
    private volatile boolean cancelled;
    /**
     * Registration key from LASFileManager; it is copied onto the file as its task id and
     * unregistered on every exit path of uploadInBackground.
     */
    private String tag;

    FileUploadTask(LASFile file, AbstractCommand spec,
                   LASCallback<JSONObject> callback, final ProgressCallback progress) {
        this.file = file;
        this.spec = spec;
        this.callback = callback;
        this.progress = progress;

        this.tag = LASFileManager.register(this);
        this.file.setTaskId(tag);
    }

    void execute() {
        task = new UploadTask();
        // A fresh UploadTask is built per call because an AsyncTask instance can execute only
        // once.
        task.execute();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void cancel() {
        // The flag is set before the abort, so that when the abort makes the worker's execute
        // fail, notifyResult already sees the task as cancelled and reports nothing.
        cancelled = true;

        if (request != null) {
            request.abort();
            request = null;
        }
        if (client != null) {
            client.getConnectionManager().shutdown();
            client = null;
        }
        if (task != null) {
            task.cancel(true);
        }
    }

    @SuppressWarnings("deprecation")
    private LASException uploadInBackground() {
        // A cancel before the worker starts returns null without any network work.
        if (isCancelled()) {
            LASFileManager.unregister(tag);
            return null;
        }
        try {
            BasicHttpParams params = new BasicHttpParams();

            // 15-second connect and read timeouts; a stalled server surfaces as an IOException,
            // handled below.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpConnectionParams.setTcpNoDelay(params, true);

            SchemeRegistry schemeRegistry = new SchemeRegistry();

            final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            // cancel() may shut this manager down from another thread while execute is blocked in
            // it.
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                    params, schemeRegistry);

            client = new DefaultHttpClient(cm, params);

            final byte[] data = file.getData();
            final ProgressEntity entity = new ProgressEntity(progress, data);
            final String mimeType = file.getMimeType();
            request = new HttpPut(spec.getPath());
            request.setEntity(entity);

            // The command supplies the headers, using the app id and client key. Content-Type is
            // then applied with setHeader, so it replaces any Content-Type the command added.
            Map<String, String> headers = spec.buildHeaders(null, LASConfig.getAppId(), LASConfig.getClientKey());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
            request.setHeader("Content-Type", mimeType);

            HttpResponse response = client.execute(request);
            // A cancel during the request discards the response, even one that succeeded.
            if (isCancelled()) {
                LASFileManager.unregister(tag);
                return null;
            }

            if (response != null) {
                int status = response.getStatusLine().getStatusCode();
                // Only 201 Created counts as success; 200 or any other status becomes a
                // LASException carrying the status code and reason phrase.
                if (status != HttpStatus.SC_CREATED) {
                    return new LASException(status, response.getStatusLine().getReasonPhrase());
                }

                String body = EntityUtils.toString(response.getEntity());
                JSONObject json = new JSONObject(body);
                // handleResult fills the command's result or error, and the error is checked
                // first, so the file is updated only from a successful reply.
                spec.handleResult(json);
                if (spec.getError() != null)
                    return spec.getError();
                else {
                    file.updateFromJson(spec.getResult());
                }
            } else {
                return ExceptionHandler.noResponse();
            }

        } catch (JSONException e) {
            // An unparsable body is returned like the other errors.
            return ExceptionHandler.parseJsonError(e);

        } catch (IOException e) {
            // An IOException with a message becomes a LASException with code -1; one without a
            // message is wrapped as the cause.
            if (!TextUtils.isEmpty(e.getMessage())) {
                return new LASException(-1, e.getMessage());
            }
            return new LASException(e);

        } finally {
            // Runs after every return inside the try, so the registration ends and the connection
            // manager is released on success, on error and on exceptions.
            LASFileManager.unregister(tag);
            // Copied to a local because cancel() may null the field on another thread between the
            // check and the call.
            HttpClient used = client;
            if (used != null) {
                used.getConnectionManager().shutdown();
            }
        }
        // null tells notifyResult and finish that the upload succeeded.
        return null;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Sends the array in chunks, checks the outer task's cancelled flag before each chunk and
     * reports a percentage after each one.
     */
    class ProgressEntity extends ByteArrayEntity {
        private final ProgressCallback progress;
        private byte[] bytes;

        public ProgressEntity(final ProgressCallback progress, byte[] bytes) {
            super(bytes);
            this.progress = progress;
            this.bytes = bytes;
        }

        // Writes the data in chunks so progress can be reported and the upload cancelled.
        public void writeTo(OutputStream outstream) throws IOException {
            if (outstream == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            try {

                final int bytesTotal = bytes.length;
                // e.g. 10000 bytes go out as 4098, 4098 and 1804 bytes, reporting 40, 81 and 100.
                final int blocksize = 4098;
                int bytesSent = 0;
                // An empty array skips the loop, so nothing is written and no division by
                // bytesTotal happens.
                while (bytesSent < bytesTotal) {
                    final int remaining = bytesTotal - bytesSent;
                    final int limit = remaining > blocksize ? blocksize : remaining;
                    // A cancel returns without writing the rest of the body.
                    if (isCancelled()) {
                        return;
                    }

                    outstream.write(bytes, bytesSent, limit);
                    outstream.flush();

                    bytesSent += limit;
                    // The long product avoids int overflow once bytesSent passes 21,474,836.
                    int progressNum = (int) (bytesSent * 100L / bytesTotal);
                    reportProgress(progressNum);
                }
            } finally {
                reportProgress(-1);
            }
        }

        private void reportProgress(int progressNumber) {
            // -1 and a null callback are both ignored, so only the percentages from 0 to 100 reach
            // progress.
            if (progressNumber != -1 && progress != null) {
                progress.internalDone(progressNumber, null);
            }
        }
    }

    /**
     * The task's result is the upload error, where null means success.
     */
    class UploadTask extends AsyncTask<Void, Void, LASException> {

        @Override
        protected LASException doInBackground(Void... params) {
            return doUpload(params);
        }

        @Override
        protected void onPostExecute(LASException result) {
            // Runs on the main thread after doInBackground returns.
            notifyResult(result);
        }


        protected LASException doUpload(Void... params) {
            return uploadInBackground();
        }

        protected void notifyResult(LASException err) {
            // A cancelled task never reports, even if the upload had already completed.
            if (!FileUploadTask.this.isCancelled()) {
                finish(callback, null, err, spec);
            }
        }

    }
}
