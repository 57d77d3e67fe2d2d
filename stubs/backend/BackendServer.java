// Stands in for the SDK's back-end service (the REST API the SDK talks to): a small HTTP server on
// 127.0.0.1 that keeps its data in memory. Point the SDK at it with the system properties
// las.apiUrl = apiUrl() and las.analyticsUrl = analyticsUrl() (read by LASConfig).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** Path of the API base; every API path is relative to it. */
    static final String API_BASE = "/2.0";
    /** Path of the analytics upload; sent without app id or sign. */
    static final String ANALYTICS_PATH = "/ana/at";

    public static final int ERROR_APP_ID = 1001;
    public static final int ERROR_SIGN = 1002;
    public static final int ERROR_NO_ROUTE = 1003;
    public static final int ERROR_INVALID_JSON = 107;
    public static final int ERROR_INTERNAL = 1;

    /** The endpoint groups, asked in order; each issue adds one line. */
    private final Endpoints[] groups = {
            new FileEndpoints(), // first: its raw upload bodies are not JSON
            new PaymentFunctionEndpoints(), // before ObjectEndpoints, which reads every body as an object
            new ObjectEndpoints(),
            new QueryEndpoints(),
            new UserEndpoints(),
            new PassportEndpoints(),
            new InstallationEndpoints(),
            new AnalyticsEndpoints(),
    };

    private final String appId;
    private final String appKey;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Map<String, JSONObject>> tables = new ConcurrentHashMap<>();

    private BackendServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    public static BackendServer start(String appId, String appKey) {
        try {
            BackendServer server = new BackendServer(appId, appKey);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * The value for LASConfig.apiUrl, without the trailing '/' (LASConfig.getApiUrl() appends it).
     */
    public String apiUrl() {
        return root() + API_BASE;
    }

    /** The whole analytics URL, the value for LASConfig.analyticsUrl. */
    public String analyticsUrl() {
        return root() + ANALYTICS_PATH;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The stored objects of one class by objectId, in insertion order. */
    public Map<String, JSONObject> table(String className) {
        return tables.computeIfAbsent(className, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Now as the SDK's date text: ISO-8601 UTC with milliseconds. */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private void serve(HttpExchange http) throws IOException {
        try {
            Exchange call = new Exchange(http, API_BASE);
            if (call.api() && !checkClient(call)) {
                return;
            }
            try {
                for (Endpoints group : groups) {
                    if (group.handle(call, this)) {
                        return;
                    }
                }
            } catch (ObjectEndpoints.Failure f) {
                call.error(f.status, f.code, f.getMessage());
                return;
            }
            call.error(404, ERROR_NO_ROUTE, "No endpoint for " + call.method() + " " + http.getRequestURI().getPath());
        } catch (JSONException e) {
            answerFault(http, 400, ERROR_INVALID_JSON, e);
        } catch (Exception e) {
            answerFault(http, 500, ERROR_INTERNAL, e);
        }
    }

    /** Checks X-ZCloud-AppId and X-ZCloud-Request-Sign = md5hex(timestamp + appKey) + "," + timestamp. */
    private boolean checkClient(Exchange call) throws IOException {
        if (!appId.equals(call.header("X-ZCloud-AppId"))) {
            call.error(401, ERROR_APP_ID, "Unknown application id.");
            return false;
        }
        String sign = call.header("X-ZCloud-Request-Sign");
        int comma = sign == null ? -1 : sign.lastIndexOf(',');
        if (comma < 0 || !sign.substring(0, comma).equals(md5(sign.substring(comma + 1) + appKey))) {
            call.error(401, ERROR_SIGN, "Invalid request sign.");
            return false;
        }
        return true;
    }

    private static void answerFault(HttpExchange http, int status, int code, Exception e) throws IOException {
        byte[] body;
        try {
            body = new JSONObject().put("errorCode", code).put("errorMessage", String.valueOf(e.getMessage()))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException never) {
            body = new byte[0];
        }
        try {
            http.sendResponseHeaders(status, body.length);
            http.getResponseBody().write(body);
        } catch (IOException alreadyAnswered) {
            // the group had begun its answer
        }
        http.close();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
