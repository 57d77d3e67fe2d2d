package com.teltavo.exception;

/**
 * Several errors of one batch, handed on by AggreationCallback.
 */
public class LASAggregateException extends LASException {

	public LASAggregateException(String message) {
		super(ExceptionHandler.AGGREGATE, message);
	}
}
