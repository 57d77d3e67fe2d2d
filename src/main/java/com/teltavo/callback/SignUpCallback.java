package com.teltavo.callback;

import com.teltavo.exception.LASException;

public abstract class SignUpCallback extends LASCallback<Void> {
	/**
	 * Only the exception is forwarded; the Void result carries nothing.
	 */
	@Override
	public final void internalDone(Void object, LASException exception) {
		done(exception);
	}

	/**
	 * Override 해서 사용하면 된다.
	 * @param e 회원가입 요청 중, 에러가 있을 경우 넘어오는 exception
	 */
	public abstract void done(LASException e);
}
