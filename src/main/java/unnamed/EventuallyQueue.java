/*
 * Static registry of IEventually senders. When the network is available, flushPending submits one
 * push task per registered sender to a single background thread. Senders must be registered,
 * directly or through registerAnalytics, before a flush can send anything.
 */
package unnamed;

import com.teltavo.AnalyticsEventually;
import com.teltavo.IEventually;
import com.teltavo.LASConfig;
import com.teltavo.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventuallyQueue
{
	private static volatile ExecutorService executor;
	
	/**
	 * Senders are the keys, so each one is pushed once per flush.
	 */
	private static Map<IEventually, Object> eventuallyMap = new HashMap<IEventually, Object>();

	public static void register(IEventually eventually, Object o)
	{
		eventuallyMap.put(eventually, o);
	}

	public static void registerAnalytics()
	{
		register(new AnalyticsEventually(), LASConfig.getAnalyticsUrl());
	}

	public static void flushPending()
	{
		final boolean isDeviceOnline = DeviceInfo.isNetworkAvailable(LASConfig.getApplicationContext());
		// When offline the call returns without submitting anything, so a later flush has to try
		// again.
		if (isDeviceOnline)
		{
			for (IEventually eventually : eventuallyMap.keySet())
			{
				getExecutor().submit(new EventuallyPushTask(eventually));
			}
		}
	}

	private static ExecutorService getExecutor()
	{
		if (executor == null)
		{
			// A single thread runs the push tasks one after another, in the order they were
			// submitted.
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}
}
