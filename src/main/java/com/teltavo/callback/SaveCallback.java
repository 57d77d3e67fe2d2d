/*
 * Ignores the Void result and calls done with just the exception.
 */
package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class SaveCallback extends LASCallback<Void> {
	@Override
	public final void internalDone(Void result, LASException exception) {
		done(exception);
	}

	public abstract void done(LASException e);
}
