/*
 * Forwards the count to done on success; on any error done receives -1 along with the exception.
 */
package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class CountCallback extends LASCallback<Integer> {

	@Override
	public final void internalDone(Integer count, LASException e) {
		if (e == null) {
			done(count, null);
		} else {
			done(-1, e);
		}
	}

	public abstract void done(int count, LASException e);

}
