/*
 * Sends AbstractCommand requests as Volley HTTP requests with JSON bodies and JSON replies. Two
 * shared clients exist: the base one queues a request and reports through listeners, while
 * SyncRequestClient runs the same steps but blocks the caller until a reply arrives or 30 seconds
 * pass. initialize must run first, since it sets the app id and key used in headers and creates
 * each client's queue. Each request checks connectivity, logs itself, wraps the command in a
 * Session request that adds headers, applies the command's timeout and retries, then joins the
 * queue.
 */
package unnamed;

import android.content.Context;

import com.teltavo.LASConfig;
import com.teltavo.LASLog;
import com.teltavo.TestUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.teltavo.utils.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestClient {
    private static final String TAG = RequestClient.class.getName();
    /**
     * Shared asynchronous client; SyncRequestClient keeps its own instance with its own queue and
     * credentials.
     */
    private static final RequestClient INSTANCE = new RequestClient();
    /**
     * Null until init runs; enqueue adds to it, so requests need initialize to have run first.
     */
    private RequestQueue queue;
    /**
     * Read by the Session request classes when they build headers.
     */
    String appId;
    String appKey;

    private RequestLogger logger = new RequestLogger();

    RequestClient() {
    }

    private static RequestClient getSharedInstance() {
        return INSTANCE;
    }

    public static RequestClient getInstance() {
        return getSharedInstance();
    }

    public static RequestClient getSyncInstance() {
        return SyncRequestClient.getSharedInstance();
    }

    /**
     * A repeat call replaces the id and key but keeps the first queue, so the context from the
     * first call is the one Volley holds.
     */
    void init(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Both singletons must be initialized, because each has its own queue and credential fields;
     * getSyncInstance hands out the other one.
     */
    public static void initialize(Context context, String appId, String appKey) {
        getSharedInstance().init(context, appId, appKey);
        getSyncInstance().init(context, appId, appKey);
    }

    /**
     * Volley allows retries plus one attempts and grows the timeout by the backoff multiplier
     * after each; with 5000 ms, 2 retries and the default multiplier of 1 the attempts wait 5000,
     * 10000 and 20000 ms.
     */
    private void applyRetryPolicy(Request<?> request, int timeoutMs, int retries) {
        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                timeoutMs,
                retries,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(retryPolicy);
    }

    private void enqueue(Request<?> request) {
        // In dummy-request mode nothing is sent and no listener is called from here.
        if (!TestUtils.isDummyRequestEnabled()) {
            queue.add(request);
        }
    }

    private boolean isNetworkAvailable() {
        boolean success = true;
        // Checks the context held by LASConfig, not the one given to init.
        if (!DeviceInfo.isNetworkAvailable(LASConfig.getApplicationContext())) {
            LASLog.e(TAG, "Network is not available!");
            success = false;
        }
        return success;
    }

    /**
     * Returns false only when there is no network, after handing NoConnectionError to
     * errorListener; otherwise it returns true once queued, before any reply.
     * requestObjectWithBody, requestArray and requestVoid follow the same steps.
     */
    public boolean requestObject(final AbstractCommand command,
                                 final Response.Listener<JSONObject> listener,
                                 final Response.ErrorListener errorListener) {
        boolean success = true;
        if (!isNetworkAvailable()) {
            errorListener.onErrorResponse(new NoConnectionError());
            return false;
        }
        // Logging comes before the request is built, so it records each attempted command even
        // when dummy mode skips sending.
        logger.logRequest(command);
        JsonObjectRequest request = createObjectRequest(command, listener, errorListener);
        // Timeout and retry count come from the command, so they can differ per command.
        applyRetryPolicy(request, command.getTimeout(), command.getRetryCount());
        enqueue(request);
        return success;
    }

    public boolean requestObjectWithBody(final AbstractCommand command,
                                         String body,
                                         final Response.Listener<JSONObject> listener,
                                         final Response.ErrorListener errorListener) {
        boolean success = true;
        if (!isNetworkAvailable()) {
            errorListener.onErrorResponse(new NoConnectionError());
            return false;
        }
        logger.logRequest(command);
        // The given body string is sent as is instead of the command's buildBody output.
        JsonObjectRequest request = createObjectRequestWithBody(command, body, listener, errorListener);
        applyRetryPolicy(request, command.getTimeout(), command.getRetryCount());
        enqueue(request);
        return success;
    }

    public boolean requestArray(final AbstractCommand command,
                                final Response.Listener<JSONArray> listener,
                                final Response.ErrorListener errorListener) {
        boolean success = true;
        if (!isNetworkAvailable()) {
            errorListener.onErrorResponse(new NoConnectionError());
            return false;
        }
        logger.logRequest(command);
        JsonArrayRequest request = createArrayRequest(command, listener, errorListener);
        applyRetryPolicy(request, command.getTimeout(), command.getRetryCount());
        enqueue(request);
        return success;
    }

    public boolean requestVoid(final AbstractCommand command,
                               final Response.Listener<Void> listener,
                               final Response.ErrorListener errorListener) {
        boolean success = true;
        if (!isNetworkAvailable()) {
            errorListener.onErrorResponse(new NoConnectionError());
            return false;
        }
        logger.logRequest(command);
        com.android.volley.Request<Void> request = createVoidRequest(command, listener, errorListener);
        applyRetryPolicy(request, command.getTimeout(), command.getRetryCount());
        enqueue(request);
        return success;
    }

    JsonArrayRequest createArrayRequest(final AbstractCommand command,
                                        final Response.Listener<JSONArray> listener,
                                        final Response.ErrorListener errorListener) {
        // The command is passed twice: once to build the method, URL and body, once to supply
        // headers.
        return new SessionArrayRequest(this, command, listener, errorListener, command);
    }

    JsonObjectRequest createObjectRequestWithBody(final AbstractCommand command, String body,
                                                  final Response.Listener<JSONObject> listener,
                                                  final Response.ErrorListener errorListener) {
        return new SessionJsonBodyRequest(this, command, body, listener, errorListener, command);
    }

    JsonObjectRequest createObjectRequest(final AbstractCommand command,
                                          final Response.Listener<JSONObject> listener,
                                          final Response.ErrorListener errorListener) {
        return new SessionJsonRequest(this, command, listener, errorListener, command);
    }

    com.android.volley.Request<Void> createVoidRequest(final AbstractCommand command,
                                                            final Response.Listener<Void> listener,
                                                            final Response.ErrorListener errorListener) {
        // Passes the command's method and path and both listeners; SessionVoidRequest also
        // receives the command itself.
        return new SessionVoidRequest(this, command.getMethod(), command.getPath(), errorListener, listener, command);
    }

    /**
     * Writes one log entry per outgoing command: the URL before any '?', the HTTP method name and
     * the JSON params.
     */
    static class RequestLogger {
        private RequestLogger() {
        }

        void logRequest(AbstractCommand command) {
            String url = command.getPath();
            // The query may carry credentials, so it is not logged
            int queryStart = url.indexOf('?');
            // E.g. a path ending in users?limit=1 is logged as ending in users; a path with no '?'
            // is logged whole.
            LASLog.logger.log(TAG, "[Url] " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
            LASLog.d(TAG, "[Method] " + getMethodName(command.getMethod()));
            // buildBody runs here and again when the request is built, so the logged params come
            // from a separate call.
            LASLog.d(TAG, "[Params] " + formatParams(command.buildBody()));
        }

        /**
         * Masks only a top-level password key; the copy made through toString leaves the command's
         * own body untouched.
         */
        String formatParams(JSONObject object) {
            if (object != null && object.has("password")) {
                // Hide the password in logged params
                try {
                    JSONObject masked = new JSONObject(object.toString());
                    masked.put("password", "***");
                    return masked.toString();
                } catch (JSONException e) {
                    return "Hidden Params";
                }
            }
            // A command whose buildBody returns null, such as UserRequest's GET and DELETE, logs
            // as Empty Params.
            return object == null ? "Empty Params" : object.toString();
        }

        /**
         * Maps Volley's method constants to names; any other constant, such as HEAD or PATCH, logs
         * as Unexpected Method.
         */
        String getMethodName(int method) {
            String methodName;
            switch (method) {
                case Method.POST:
                    methodName = "POST";
                    break;
                case Method.PUT:
                    methodName = "PUT";
                    break;
                case Method.DELETE:
                    methodName = "DELETE";
                    break;
                case Method.GET:
                    methodName = "GET";
                    break;
                default:
                    methodName = "Unexpected Method";
            }
            return methodName;
        }
    }

    /**
     * Blocking variant: each override passes a RequestFuture as both listeners to the base method,
     * waits up to 30 seconds for it, then calls the caller's listener on the calling thread. It
     * must not run on the thread Volley delivers replies on (the main thread by default), since
     * the future is completed there and the wait could only end by timeout.
     */
    static class SyncRequestClient extends RequestClient {
        private static final SyncRequestClient INSTANCE = new SyncRequestClient();

        public static SyncRequestClient getSharedInstance() {
            return INSTANCE;
        }

        @Override
        public boolean requestObject(AbstractCommand command,
                                     Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // With no network the base method has already sent NoConnectionError to the future,
            // which nobody reads, so the caller's errorListener is told here.
            if (!super.requestObject(command, future, future)) {
                errorListener.onErrorResponse(new NoConnectionError());
                return false;
            }
            try {
                // In dummy mode nothing is queued, so this wait runs the full 30 seconds and ends
                // in a TimeoutError.
                listener.onResponse(future.get(30, TimeUnit.SECONDS));
            } catch (Exception e) {
                handleError(e, errorListener);
            }
            // Returns true even when the wait ended in an error, since that error went to
            // errorListener.
            return true;
        }

        @Override
        public boolean requestObjectWithBody(AbstractCommand command,
                                             String body,
                                             Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            if (!super.requestObjectWithBody(command, body, future, future)) {
                errorListener.onErrorResponse(new NoConnectionError());
                return false;
            }
            try {
                listener.onResponse(future.get(30, TimeUnit.SECONDS));
            } catch (Exception e) {
                handleError(e, errorListener);
            }
            return true;
        }


        @Override
        public boolean requestArray(AbstractCommand command,
                                    Response.Listener<JSONArray> listener,
                                    Response.ErrorListener errorListener) {
            RequestFuture<JSONArray> future = RequestFuture.newFuture();
            if (!super.requestArray(command, future, future)) {
                errorListener.onErrorResponse(new NoConnectionError());
                return false;
            }
            try {
                listener.onResponse(future.get(30, TimeUnit.SECONDS));
            } catch (Exception e) {
                handleError(e, errorListener);
            }
            return true;
        }

        @Override
        public boolean requestVoid(AbstractCommand command,
                                   Response.Listener<Void> listener,
                                   Response.ErrorListener errorListener) {
            RequestFuture<Void> future = RequestFuture.newFuture();
            if (!super.requestVoid(command, future, future)) {
                errorListener.onErrorResponse(new NoConnectionError());
                return false;
            }
            try {
                listener.onResponse(future.get(30, TimeUnit.SECONDS));
            } catch (Exception e) {
                handleError(e, errorListener);
            }
            return true;
        }


        /**
         * The future wraps a Volley failure in an ExecutionException, so the cause is what the
         * listener gets. A ServerError is reported as a plain VolleyError built from its network
         * response, which carries the status code and data.
         */
        private void handleError(Exception e, Response.ErrorListener errorListener) {
            if (e.getCause() instanceof ServerError) {
                ServerError cause = (ServerError) e.getCause();
                if (cause.networkResponse.data != null) {
                    NetworkResponse networkResponse = cause.networkResponse;
                    if (errorListener != null)
                        errorListener.onErrorResponse(new VolleyError(networkResponse));
                }
            } else if (e.getCause() instanceof VolleyError) {
                if (errorListener != null)
                    errorListener.onErrorResponse((VolleyError) e.getCause());
            } else {
                LASLog.e("com.teltavo.SyncRequestClient", "", e);
                // a timeout or an interrupted wait: the request failed all the same
                if (errorListener != null)
                    errorListener.onErrorResponse(e instanceof TimeoutException ? new TimeoutError() : new VolleyError(e));
            }
        }


    }

    /**
     * Inner, not static, so each instance belongs to a RequestClient; the Session subclasses call
     * client.super for that reason.
     */
    class JsonArrayRequest extends JsonRequest<JSONArray> {

        public JsonArrayRequest(int method, String url, String requestBody, Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener,
                    errorListener);
        }

        public JsonArrayRequest(AbstractCommand command, Response.Listener<JSONArray> listener,
                                Response.ErrorListener errorListener) {
            // A null body from buildBody sends no request body; buildBody is called twice, once to
            // test and once to serialize.
            this(command.getMethod(), command.getPath(), command.buildBody() == null ? null : command.buildBody().toString(), listener,
                    errorListener);
        }

        /**
         * Decodes the bytes as UTF-8 whatever charset the response declares; text that is not a
         * JSON array, such as an object or an empty body, becomes a ParseError for the error
         * listener. parseCacheHeaders builds Volley's cache entry from the response headers.
         */
        @Override
        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        "UTF-8");
                return Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

    }

    class JsonObjectRequest extends JsonRequest<JSONObject> {

        public JsonObjectRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener,
                    errorListener);
        }

        /**
         * Sends the given body string instead of building one from the command.
         */
        public JsonObjectRequest(AbstractCommand command, String body, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
            this(command.getMethod(), command.getPath(), body, listener,
                    errorListener);
        }

        public JsonObjectRequest(AbstractCommand command, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
            this(command.getMethod(), command.getPath(), command.buildBody() == null ? null : command.buildBody().toString(), listener,
                    errorListener);
        }

        /**
         * Same parsing as JsonArrayRequest, but the reply must be a JSON object; a top-level array
         * gives a ParseError.
         */
        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        "UTF-8");
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }

    }
}
