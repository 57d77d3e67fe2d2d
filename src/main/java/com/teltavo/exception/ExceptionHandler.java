/*
 * Turns errors into LASException values with numeric codes. Fixed SDK failures come from small
 * factories, each with its own code and message. volleyError sorts a Volley error into one of five
 * results: the server's own error, an HTTP status with the body text, a timeout, a connection
 * failure, or a JSON parse failure. Each factory builds a new exception on every call.
 */
package com.teltavo.exception;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Builds the SDK's exceptions. Errors of the back-end service carry the server's code (reply body
 * {"errorCode": n, "errorMessage": "..."}); the SDK's own errors use the codes below.
 */
public final class ExceptionHandler {

	/**
	 * These codes are package-private so other classes of this package can use them, for example
	 * AGGREGATE in LASAggregateException.
	 */
	static final int CONNECTION_FAILED = 100;
	static final int OBJECT_NOT_FOUND = 101;
	static final int MISSING_CLASS_NAME = 103;
	static final int MISSING_OBJECT_ID = 104;
	static final int INVALID_JSON = 107;
	static final int TIMEOUT = 124;
	static final int NO_RESPONSE = 125;
	static final int CONTEXT_NOT_INIT = 126;
	static final int BATCH_OVERFLOW = 150;
	static final int BATCH_RESULT_SIZE = 151;
	static final int BATCH_FAILED = 152;
	static final int UPDATE_FAILED = 153;
	static final int DELETE_FAILED = 154;
	static final int AGGREGATE = 155;
	static final int REMOVE_USER_NAME = 200;
	static final int NOT_AUTHENTICATED = 206;
	static final int AUTH_FAILED = 207;

	private ExceptionHandler() {
	}

	public static LASException encodeJsonError(String what, JSONException e) {
		return new LASException(INVALID_JSON, "Cannot encode " + what + ": " + e.getMessage(), e);
	}

	public static LASException parseJsonError(JSONException e) {
		return new LASException(INVALID_JSON, "Cannot parse the reply: " + e.getMessage(), e);
	}

	/**
	 * The server's error when the reply body carries one, else the HTTP status with the body text;
	 * a timeout or a lost connection get their own codes. Never null.
	 */
	public static LASException volleyError(VolleyError e) {
		// Checks run in order: body first, then error type, then bare status, then a plain wrap.
		NetworkResponse response = e.networkResponse;
		if (response != null && response.data != null && response.data.length > 0) {
			String body = new String(response.data, StandardCharsets.UTF_8);
			try {
				JSONObject json = new JSONObject(body);
				// optInt returns 0 when the key is absent or not numeric, so a reply with
				// errorCode 0 is not read as a server error. For example,
				// {"errorCode":101,"errorMessage":"gone"} gives code 101 with message "gone".
				int code = json.optInt("errorCode");
				if (code != 0) {
					return new LASException(code, json.optString("errorMessage"), e);
				}
			} catch (JSONException ignored) {
				// not an error body of the service: reported with the status below
			}
			// Reached when the body is not JSON or has no non-zero errorCode. A 500 reply whose
			// body is "oops" gives code 500 with message "oops".
			return new LASException(response.statusCode, body, e);
		}
		if (e instanceof TimeoutError) {
			return timeout("The request timed out.");
		}
		if (e instanceof NetworkError) {
			return new LASException(CONNECTION_FAILED, "The connection to the server failed.", e);
		}
		if (e instanceof ParseError) {
			return new LASException(INVALID_JSON, "The reply is not valid JSON.", e);
		}
		// A response with an empty body that is none of the three types above gives its status,
		// for example "HTTP 404".
		if (response != null) {
			return new LASException(response.statusCode, "HTTP " + response.statusCode, e);
		}
		// With no response and an unknown type, the exception only wraps the cause and its code is
		// 0.
		return new LASException(e);
	}

	public static LASException timeout(String message) {
		return new LASException(TIMEOUT, message);
	}

	public static LASException missingObjectId() {
		return new LASException(MISSING_OBJECT_ID, "The object has no objectId.");
	}

	public static LASException missingClassName() {
		return new LASException(MISSING_CLASS_NAME, "The className is missing.");
	}

	public static LASException notAuthenticated() {
		return new LASException(NOT_AUTHENTICATED, "The user is not authenticated.");
	}

	public static LASException batchOverflow() {
		return new LASException(BATCH_OVERFLOW, "A batch holds at most 50 objects.");
	}

	public static LASException batchResultSizeNotMatch() {
		return new LASException(BATCH_RESULT_SIZE, "The batch reply does not match the request size.");
	}

	public static LASException batchFailed() {
		return new LASException(BATCH_FAILED, "Some operations of the batch failed.");
	}

	public static LASException notFound() {
		return notFound("Object");
	}

	public static LASException notFound(String what) {
		return new LASException(OBJECT_NOT_FOUND, what + " not found.");
	}

	public static LASException updateFailed() {
		return new LASException(UPDATE_FAILED, "Nothing was updated.");
	}

	public static LASException deleteFailed() {
		return new LASException(DELETE_FAILED, "Nothing was deleted.");
	}

	public static LASException authFailed() {
		return new LASException(AUTH_FAILED, "Authentication failed.");
	}

	public static LASException removeUserName() {
		return new LASException(REMOVE_USER_NAME, "The username cannot be removed.");
	}

	public static LASException contextNotInit() {
		return new LASException(CONTEXT_NOT_INIT, "LASConfig.initialize has not been called.");
	}

	public static LASException noResponse() {
		return new LASException(NO_RESPONSE, "The server did not answer.");
	}
}
