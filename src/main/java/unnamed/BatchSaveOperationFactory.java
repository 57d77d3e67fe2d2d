/*
 * Request factory that wraps each object it is given in a new SAVE ObjectRequest.
 */
package unnamed;

import com.teltavo.LASDataManager;
import com.teltavo.LASObject;

public final class BatchSaveOperationFactory implements LASDataManager.RequestFactory
{
	
	@Override
    public AbstractCommand createRequest(LASObject obj)
	{
		return new ObjectRequest<>(AbstractCommand.Operation.SAVE, obj);
    }
}
