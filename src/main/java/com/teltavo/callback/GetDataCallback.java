/*
 * Passes the fetched byte array and any exception to done exactly as they were received.
 */
package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class GetDataCallback extends LASCallback<byte[]> {
	@Override
	public final void internalDone(byte[] bytes, LASException exception) {
		done(bytes, exception);
	}

	public abstract void done(byte[] data, LASException e);
}
