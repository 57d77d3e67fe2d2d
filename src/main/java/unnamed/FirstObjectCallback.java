/*
 * Turns a find callback into a get callback that passes on only the first object found. An error,
 * a null list or an empty list all give a null object with the error, which is null in the empty
 * case.
 */
package unnamed;

import com.teltavo.LASObject;
import com.teltavo.callback.FindCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.exception.LASException;

import java.util.List;

public final class FirstObjectCallback extends FindCallback {
  final GetCallback callback;
  public FirstObjectCallback(GetCallback callback){

    this.callback = callback;
  }
  @Override
  public void done(List objects, LASException e){
    if (callback != null) {
      if (e == null && objects != null && !objects.isEmpty()) {
        callback.internalDone((LASObject) objects.get(0), null);
      } else {
        callback.internalDone(null, e);
      }
    }
  }
}
