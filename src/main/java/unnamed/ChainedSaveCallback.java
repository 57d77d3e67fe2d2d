/*
 * Callback that moves a save chain one step at a time. When the item at index succeeds, it asks
 * LASDataManager to save the next index. After the last item it saves the pending list as one
 * batch. Any error stops the chain and is passed to the wrapped callback with a null result.
 */
package unnamed;

import com.teltavo.LASDataManager;
import com.teltavo.callback.SaveCallback;
import com.teltavo.exception.LASException;

import java.util.List;

public final class ChainedSaveCallback extends SaveCallback
{
	final int index;
	
	final List objects;
	
	final LASDataManager.RequestFactory operation;
	
	final List pending;
	
	final SaveCallback callback;
	
	public ChainedSaveCallback(int index, List objects,
	        LASDataManager.RequestFactory operation, List pending, SaveCallback cb)
	{
		super();
		
		this.index = index;
		this.objects = objects;
		this.operation = operation;
		this.pending = pending;
		this.callback = cb;
	}
	
	@Override
	public void done(LASException e)
	{
		if (e == null)
		{
			// With three objects, index 2 fails this test, so the batch save runs instead of
			// another step.
			if (index + 1 < objects.size())
			{
				LASDataManager.saveFilesSequentially(operation, objects, pending, index + 1,
				        callback);
			}
			else
			{
				LASDataManager.saveBatchWithFiles(pending, callback, operation);
			}
			
		}
		else
		{
			if (callback != null)
			{
				callback.internalDone(null, e);
			}
		}
	}
}
