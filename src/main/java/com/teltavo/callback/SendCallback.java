package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class SendCallback extends LASCallback<Void> {
	/**
	 * Only the exception is forwarded; the Void result carries nothing.
	 */
	@Override
	public final void internalDone(Void result, LASException exception) {
		done(exception);
	}

	/**
	 * Override 해서 사용하면 된다.
	 * @param e 요청 중, 에러가 있을 경우 넘어오는 exception
	 */
	public abstract void done(LASException e);
}
