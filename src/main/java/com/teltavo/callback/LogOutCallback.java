/*
 * Discards the Void result and calls done with only the exception.
 */
package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class LogOutCallback extends LASCallback<Void> {

	@Override
	public final void internalDone(Void v, LASException e) {
		done(e);
	}

	public abstract void done(LASException e);
}
