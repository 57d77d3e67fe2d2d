package com.teltavo.callback;

import com.teltavo.exception.LASException;

/**
 * Base of every SDK callback. Requests hand their result or error to internalDone; each callback
 * overrides it to call its own done method.
 */
public abstract class LASCallback<T> {

	public LASCallback() {
	}

	public abstract void internalDone(T result, LASException e);
}
