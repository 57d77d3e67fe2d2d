package com.teltavo.callback;

import com.teltavo.exception.LASAggregateException;
import com.teltavo.exception.LASException;

import java.util.List;

public abstract class AggreationCallback<T extends LASException> extends LASCallback<List<T>> {

	/**
	 * A LASAggregateException is passed on as is; any other exception is passed on wrapped in one,
	 * with the exception as its cause.
	 */
	@Override
	public void internalDone(List<T> list, LASException exception) {
		if (exception instanceof LASAggregateException) {
			done(list, (LASAggregateException) exception);
		} else if (exception != null) {
			done(list, (LASAggregateException) new LASAggregateException(exception.getMessage()).initCause(exception));
		} else {
			done(list, null);

		}
	}

	public abstract void done(List<T> list, LASAggregateException exception);

}
