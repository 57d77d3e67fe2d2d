/*
 * Passes the coin value to done on success, or -1 together with the exception on any failure.
 */
package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class ConsumeCoinCallback extends LASCallback<Integer> {
	@Override
	public final void internalDone(Integer coin, LASException e) {
		if (e == null) {
			done(coin, null);
		} else {
			done(-1, e);
		}
	}

	public abstract void done(Integer coin, LASException e);
}
