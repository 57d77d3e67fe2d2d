/*
 * Single-method contract; AnalyticsEventually implements pushToRemote by uploading its oldest
 * cached records.
 */
package com.teltavo;

public interface IEventually 
{
	public void pushToRemote();
}
