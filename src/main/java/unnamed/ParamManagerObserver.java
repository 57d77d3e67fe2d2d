/*
 * Observe callback that only logs an error under the param manager's tag; on success the received
 * params are ignored.
 */
package unnamed;

import com.teltavo.LASLog;
import com.teltavo.LASParam;
import com.teltavo.LASParamManager;
import com.teltavo.callback.ObserveCallback;
import com.teltavo.exception.LASException;

import java.util.List;

public final class ParamManagerObserver extends ObserveCallback{
  @Override
  public void done(List<LASParam> objects, LASException e) {
    if (e != null) {
      LASLog.e(LASParamManager.getTag(), e);
    }
  }
}
