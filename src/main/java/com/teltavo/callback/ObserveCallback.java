/*
 * Passes the LASParam list and any exception to done unchanged; internalDone is final, so
 * subclasses override only done.
 */
package com.teltavo.callback;

import com.teltavo.LASParam;
import com.teltavo.exception.LASException;

import java.util.List;

public abstract class ObserveCallback extends LASCallback<List<LASParam>> {
	@Override
	public final void internalDone(List<LASParam> params, LASException exception) {
		done(params, exception);
	}

	public abstract void done(List<LASParam> params, LASException exception);
}
