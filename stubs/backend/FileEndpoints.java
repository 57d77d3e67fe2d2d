// Part of the stand-in for the SDK's back-end service (see BackendServer): files. PUT files/<name>
// stores the raw bytes in memory and answers 201 with the name and a url (name encoded) on the
// stand-in itself; GET <url> (outside the API base, unchecked) answers the bytes; DELETE files with
// header X-ZCloud-Fid: <name> forgets the file (204).
package backend;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileEndpoints implements Endpoints {

    public static final int ERROR_FILE_NOT_FOUND = 101;

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (!call.api() && call.is("GET", "files", "*")) {
            byte[] data = files.get(call.segment(1));
            if (data == null) {
                call.error(404, ERROR_FILE_NOT_FOUND, "File not found.");
            } else {
                call.replyBytes(200, data, "application/octet-stream");
            }
            return true;
        }
        if (call.api() && call.is("PUT", "files", "*")) {
            String name = call.segment(1);
            files.put(name, call.body());
            String url = "http://" + call.header("Host") + "/files/"
                    + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            call.reply(201, new JSONObject().put("name", name).put("url", url));
            return true;
        }
        if (call.api() && call.is("DELETE", "files")) {
            String name = call.header("X-ZCloud-Fid");
            if (name == null || files.remove(name) == null) {
                call.error(404, ERROR_FILE_NOT_FOUND, "File not found.");
            } else {
                call.replyBytes(204, null, null);
            }
            return true;
        }
        return false;
    }
}
