/*
 * Forwards a function result of any type and its exception straight to done, with no checks.
 */
package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class FunctionCallback<T> extends LASCallback<T> {

	@Override
	public final void internalDone(T values, LASException e) {
		done(values, e);
	}

	public abstract void done(T object, LASException e);
}
