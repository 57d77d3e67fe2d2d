/*
 * Runnable that calls pushToRemote on a single IEventually when an executor runs it.
 */
package unnamed;

import com.teltavo.IEventually;

final class EventuallyPushTask implements Runnable
{
	final IEventually eventually;

	EventuallyPushTask(IEventually eventually)
	{
		this.eventually = eventually;
	}

	@Override
	public void run()
	{
		eventually.pushToRemote();
	}
}
