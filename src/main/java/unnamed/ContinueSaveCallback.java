/*
 * Callback that resumes a save once a single object save reports back. On success it batch-saves
 * the stored object list, using the same callback and request factory. On failure it hands the
 * error to the outer save callback, if one was given.
 */
package unnamed;

import com.teltavo.LASDataManager;
import com.teltavo.LASObject;
import com.teltavo.callback.LASCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.exception.LASException;

import java.util.List;

public final class ContinueSaveCallback extends LASCallback
{
	final List objects;
	
	final SaveCallback callback;
	
	final LASDataManager.RequestFactory operation;
	
	public ContinueSaveCallback(List objects, SaveCallback cb,
	        LASDataManager.RequestFactory operation)
	{
		super();
		
		this.objects = objects;
		this.callback = cb;
		this.operation = operation;
	}
	
	@Override
	public void internalDone(Object result, LASException e)
	{
		// The result must be a LASObject or null for this cast to pass.
		onItemSaved((LASObject) result, e);
	}
	
	/**
	 * The saved object is not used here; only whether an error came back decides the next step.
	 */
	public void onItemSaved(LASObject result, LASException e)
	{
		if (e == null)
		{
			// continue to save pending object list.
			LASDataManager.saveBatchWithFiles(objects, callback, operation);
		}
		else if (callback != null)
		{
			callback.internalDone(null, e);
		}
	}
}
