package com.teltavo.callback;

import com.teltavo.exception.LASAggregateException;
import com.teltavo.exception.LASException;

import java.util.List;

public abstract class AggreationCallback<T extends LASException> extends LASCallback<List<T>> {

	/**
	 * Only a LASAggregateException is passed on. Any other exception is dropped, and done receives
	 * null.
	 */
	@Override
	public void internalDone(List<T> list, LASException exception) {
		if (exception instanceof LASAggregateException) {
			done(list, (LASAggregateException) exception);
		} else {
			done(list, null);

		}
	}

	public abstract void done(List<T> list, LASAggregateException exception);

}
