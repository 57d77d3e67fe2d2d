/*
 * Passes the found object list and any exception unchanged to done; internalDone is final, so
 * subclasses implement only done.
 */
package com.teltavo.callback;

import com.teltavo.LASObject;
import com.teltavo.exception.LASException;

import java.util.List;

public abstract class FindCallback<T extends LASObject> extends LASCallback<List<T>> {

	@Override
	public final void internalDone(List<T> list, LASException exception) {
		done(list, exception);
	}

	public abstract void done(List<T> list, LASException e);
}
