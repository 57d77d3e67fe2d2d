/*
 * Checks a BatchSaveTask response and tells the task's callback whether any entry failed. Unlike
 * the listener used with a user save, it merges nothing into the objects.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

class BatchSaveSuccessListener implements Response.Listener{
  final BatchSaveTask owner;
  BatchSaveSuccessListener(BatchSaveTask owner){
    this.owner = owner;
  }
  @Override
  public void onResponse(Object result){
    handleResults((JSONArray) result);
  }

  public void handleResults(JSONArray resultArray){
    boolean hasError = false;
    int length = resultArray.length();
    // The size check runs even without a callback, so a mismatch throws either way.
    if (length != owner.objects.size()){
      throw ExceptionHandler.batchResultSizeNotMatch();
    }
    // With a null callback the entries are not inspected, so malformed entries go unnoticed.
    if (owner.callback != null) {
      for (int i = 0; i < length; ++i) {
        boolean itemHasError;
        try{
          itemHasError = resultArray.getJSONObject(i).has("error");
        }catch(JSONException e){
          throw ExceptionHandler.parseJsonError(e);
        }
        if (itemHasError) {
          hasError = true;
        }
      }
      // The callback gets no detail per item: any "error" entry yields one batch-failed exception.
      if(hasError)
        owner.callback.internalDone(null, ExceptionHandler.batchFailed());
      else
        owner.callback.internalDone(null, null);
    }
  }
}
