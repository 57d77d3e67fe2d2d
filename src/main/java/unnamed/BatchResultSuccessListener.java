/*
 * Applies the server's per-object batch results to the objects of a BatchSaveWithUserTask, then
 * tells the task's callback whether the batch succeeded. Results are matched to objects by
 * position, so the response needs one entry per object, in the same order.
 */
package unnamed;

import com.teltavo.LASLog;
import com.teltavo.LASObject;
import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BatchResultSuccessListener implements Response.Listener{
  final BatchSaveWithUserTask owner;
  BatchResultSuccessListener(BatchSaveWithUserTask owner){
    this.owner = owner;
  }

  @Override
  public void onResponse(Object result){
    handleResults((JSONArray) result);
  }

  public void handleResults(JSONArray resultArray){
    LASLog.Internal.log(BatchSaveWithUserTask.TAG, "finish batch operations");
    try{
      int length = resultArray.length();
      // A length mismatch makes matching by position impossible, so it throws before any object is
      // merged.
      if (length != owner.objects.size()) {
        throw ExceptionHandler.batchResultSizeNotMatch();
      }
      boolean hasErr = false;
      for (int i = 0; i < length; i++) {
        LASObject object = (LASObject) owner.objects.get(i);
        JSONObject value = resultArray.getJSONObject(i);
        // Failed entries are not merged, but the loop goes on, so the other entries are still
        // merged; entries wrapped in "success" and bare entries are both merged as saved.
        if (value.has("error")) {
          hasErr = true;
        } else if (value.has("success")) {
          object.mergeAsSaved(value.getJSONObject("success"));
        } else {
          object.mergeAsSaved(value);
        }
      }
      if (owner.callback != null) {
        if (hasErr) {
          // A single failed entry reports the whole batch as failed, even though the successful
          // entries were already merged.
          owner.callback.internalDone(null, ExceptionHandler.batchFailed());
        } else {
          owner.callback.internalDone(null, null);
        }
      }
    }catch(JSONException e){
      // A malformed entry stops the loop midway, leaving the earlier objects merged and the
      // callback not called.
      throw ExceptionHandler.parseJsonError(e);
    }

  }
}
