// Part of the stand-in for the SDK's back-end service (see BackendServer).
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One call to the stand-in: the parsed request and the means to answer it. */
public final class Exchange {

    private final HttpExchange http;
    private final boolean api;
    private final List<String> segments = new ArrayList<>();
    private final Map<String, String> query = new HashMap<>();
    private final byte[] body;

    Exchange(HttpExchange http, String apiBase) throws IOException {
        this.http = http;
        String path = http.getRequestURI().getRawPath();
        api = path.equals(apiBase) || path.startsWith(apiBase + "/");
        for (String s : (api ? path.substring(apiBase.length()) : path).split("/")) {
            if (!s.isEmpty()) {
                segments.add(URLDecoder.decode(s, "UTF-8"));
            }
        }
        String raw = http.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = http.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        body = out.toByteArray();
    }

    /** "GET", "POST", "PUT" or "DELETE". */
    public String method() {
        return http.getRequestMethod();
    }

    /** True for a call under the API base (apiUrl()); its segments are relative to that base. */
    public boolean api() {
        return api;
    }

    /** Decoded path segments: relative to the API base for API calls, else from the root. */
    public List<String> segments() {
        return segments;
    }

    /** Segment i, or null past the end. */
    public String segment(int i) {
        return i < segments.size() ? segments.get(i) : null;
    }

    /** True when the method matches and the segments do, "*" matching any one segment. */
    public boolean is(String method, String... pattern) {
        if (!method.equals(method()) || pattern.length != segments.size()) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(segments.get(i))) {
                return false;
            }
        }
        return true;
    }

    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty body gives an empty object. */
    public JSONObject json() throws JSONException {
        return body.length == 0 ? new JSONObject() : new JSONObject(bodyText());
    }

    /** Answers with a JSONObject or JSONArray. */
    public void reply(int status, Object json) throws IOException {
        replyBytes(status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** Answers with the error shape the SDK reads: {"errorCode": code, "errorMessage": message}. */
    public void error(int status, int code, String message) throws IOException {
        try {
            reply(status, new JSONObject().put("errorCode", code).put("errorMessage", message));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Answers with raw bytes; null or empty data sends no body. */
    public void replyBytes(int status, byte[] data, String contentType) throws IOException {
        if (contentType != null) {
            http.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean empty = data == null || data.length == 0;
        http.sendResponseHeaders(status, empty ? -1 : data.length);
        if (!empty) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(data);
            }
        }
        http.close();
    }
}
