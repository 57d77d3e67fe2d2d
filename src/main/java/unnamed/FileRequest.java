/*
 * Describes file upload, download and delete commands, and hands each to its own worker:
 * FileUploadTask, FileDownloader or VoidActionRequest. Upload paths go under files/ using the
 * file's name, and deletes go to files with the file id in an X-ZCloud-Fid header. Other requests
 * send a Content-Type taken from the file or guessed from its extension. One constructor takes a
 * file, for upload or download; the other takes an id, for delete.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.volley.Request.Method;
import com.teltavo.LASFile;
import com.teltavo.callback.LASCallback;
import com.teltavo.callback.ProgressCallback;
import com.teltavo.utils.Validator;

import java.util.Map;

import org.json.JSONObject;

public class FileRequest<T extends LASFile> extends AbstractCommand {

    private T file;
    private ProgressCallback progressCallback;
    private String fileId;

    public FileRequest(Operation operation, T file, ProgressCallback progressCallback) {
        super(operation);
        this.file = file;
        this.progressCallback = progressCallback;
        validate();
    }

    public FileRequest(Operation operation, String fileId) {
        super(operation);
        this.fileId = fileId;
        validate();
    }

    @Override
    String getPath() {
        String path = getPrimaryUrl();
        if (isUpload()) {
            String name = file.getName();
            // A file without a name is uploaded under the current time in milliseconds; a name is
            // URL-encoded as one path segment.
            path += "files/" + (TextUtils.isEmpty(name) ? "" + System.currentTimeMillis() : Uri.encode(name));
        } else if (isDelete()) {
            path += "files";
        }
        return path;
    }

    @Override
    Map<String, String> buildHeaders(Map<String, String> headers,
                                     String installationId, String appId) {
        // Starts from the superclass headers and adds either the file id or the content type.
        Map<String, String> map = super.buildHeaders(headers, installationId, appId);
        if (isDelete()) {
            map.put("X-ZCloud-Fid", fileId);
        } else {
            String contentType = file.getContentType();
            // Example: with no content type and the name photo.jpg, the text after the last dot,
            // jpg, is looked up in MimeTypeMap. A name with no dot, or an extension it does not
            // know, falls back to application/octet-stream.
            if (TextUtils.isEmpty(contentType) && file.getName() != null
                    && (file.getName().lastIndexOf(".") != -1)) {
                String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            map.put("Content-Type", contentType == null ? "application/octet-stream" : contentType);
        }
        return map;
    }

    @Override
    int getMethod() {
        return isDelete() ? Method.DELETE : Method.GET;
    }

    /**
     * Delete needs the id and upload needs the file; download is not checked here.
     */
    void validate() {
        if (isDelete()) {
            Validator.assertNotNull(fileId, "name");
        } else if (isUpload()){
            Validator.assertNotNull(file, "file");
        }
    }

    @Override
    JSONObject buildBody() {
        return null;
    }

    @Override
    void handleResult(JSONObject json) {
        // The result is set only when Validator finds no error; both are then logged.
        error = Validator.validate(json);
        if (error == null) {
            result = json;
        }
        logResult(result, error);
    }

    @Override
    public void execute(LASCallback callback) {
        if (isUpload()) {
            // A file that is not dirty is treated as already uploaded: the callback gets
            // internalDone(null, null), and no request is made.
            if (!file.isDirty()) {
                if (callback != null) {
                    callback.internalDone(null, null);
                }
            } else {
                new FileUploadTask(file, this, callback, progressCallback).execute();
            }
        } else if (isDownload()) {
            new FileDownloader(file, callback, progressCallback).start();
        } else if (isDelete()) {
            new VoidActionRequest(chooseClient(), this, callback).execute();
        }
    }
}
