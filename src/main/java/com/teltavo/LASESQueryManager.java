/*
 * Runs an LASESQuery on the server in the background by wrapping it in a QueryRequest and hands
 * the result to the given callback.
 */
package com.teltavo;

import com.teltavo.callback.CountCallback;
import com.teltavo.callback.FindCallback;

import unnamed.AbstractCommand;
import unnamed.QueryRequest;

public final class LASESQueryManager {

    private LASESQueryManager() {};

    public static <T extends LASObject> void countInBackground(LASESQuery<T> query,
                                                             CountCallback callback) {
        // Counting and finding send the same query object; only the operation code, COUNT or
        // QUERY, differs.
        QueryRequest<T> request = new QueryRequest<>(AbstractCommand.Operation.COUNT, query);
        request.execute(callback);
    }

    public static <T extends LASObject> void findAllInBackground(LASESQuery<T> query,
                                                                 FindCallback<T> callback) {
        QueryRequest<T> request =
                new QueryRequest<>(AbstractCommand.Operation.QUERY, query);
        request.execute(callback);
    }


}
