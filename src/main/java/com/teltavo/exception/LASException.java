package com.teltavo.exception;

/**
 * An error of the SDK or of the back-end service. The code is the server's error code, the HTTP
 * status of a file transfer, or one of the codes of {@link ExceptionHandler}; 0 when the
 * exception only wraps a cause.
 */
public class LASException extends RuntimeException {

	private final int code;

	public LASException(int code, String message) {
		super(message);
		this.code = code;
	}

	LASException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public LASException(Throwable cause) {
		super(cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
