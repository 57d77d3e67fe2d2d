package com.teltavo.callback;

import com.teltavo.LASGeoPoint;
import com.teltavo.exception.LASException;

/**
 * 위치조회 결과에 대한 콜백함수
 */
public abstract class LocationCallback extends LASCallback<LASGeoPoint> {
	/**
	 * location get result handler
	 *
	 * @param location the location found
	 * @param e        error, if any
	 */
	@Override
	public final void internalDone(LASGeoPoint location, LASException e) {
		// Passes both values through unchanged. Being final, results reach subclasses only through
		// done.
		done(location, e);
	}

	/**
	 * @param location the location found
	 * @param e        error, if any
	 */
	public abstract void done(LASGeoPoint location, LASException e);
}
