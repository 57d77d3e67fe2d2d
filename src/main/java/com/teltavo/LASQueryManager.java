/*
 * Starts a background query by building an ObjectQueryRequest for the QUERY operation and
 * executing it with the caller's callback.
 */
package com.teltavo;

import com.teltavo.callback.FindCallback;

import unnamed.AbstractCommand;
import unnamed.ObjectQueryRequest;

/**
 * Runs class queries in the background.
 */
public final class LASQueryManager {

    private LASQueryManager() {
    }

    public static <T extends LASObject> void findAllInBackground(LASQuery<T> query, FindCallback<T> callback) {
        new ObjectQueryRequest<T>(AbstractCommand.Operation.QUERY, query).execute(callback);
    }
}
