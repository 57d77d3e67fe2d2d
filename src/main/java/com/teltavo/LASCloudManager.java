package com.teltavo;

import com.teltavo.callback.FunctionCallback;

import java.util.Map;

import unnamed.FunctionRequest;

/**
 * Invoking a cloud function in the cloud code environment
 */
public final class LASCloudManager {

    private LASCloudManager() {
    }
    
    /**
     * Invoking a cloud function in the cloud code environment in the background;
     * the result or the error is passed to the FunctionCallback.
     * 
     * @param function the name of the cloud function.
     * @param params parameters need be passed to the cloud function.
     * @param callback the callback that receives the result of the cloud function.
     */
	public static <T> void callFunctionInBackground(String function,
			final Map<String, ?> params, FunctionCallback<T> callback) {
        // Each call builds a new request. The result or error reaches the caller only through the
        // callback, and params are passed as given.
        FunctionRequest request = new FunctionRequest(function, params);
        request.execute(callback);
    }
 
}
