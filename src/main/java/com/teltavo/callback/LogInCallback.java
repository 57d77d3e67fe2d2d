/*
 * Gives done the user, typed as an AbstractUser subtype, and any exception, both unchanged.
 */
package com.teltavo.callback;

import com.teltavo.AbstractUser;
import com.teltavo.exception.LASException;

public abstract class LogInCallback<T extends AbstractUser> extends LASCallback<T> {
	@Override
	public final void internalDone(T user, LASException exception) {
		done(user, exception);
	}

	public abstract void done(T user, LASException e);
}
