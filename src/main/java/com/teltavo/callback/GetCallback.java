/*
 * Relays one fetched LASObject subtype and any exception straight to done; internalDone cannot be
 * overridden.
 */
package com.teltavo.callback;

import com.teltavo.LASObject;
import com.teltavo.exception.LASException;

public abstract class GetCallback<T extends LASObject> extends LASCallback<T> {

	@Override
	public final void internalDone(T t, LASException exception) {
		done(t, exception);
	}

	public abstract void done(T t, LASException e);
}
