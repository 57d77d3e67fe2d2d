/*
 * Handles a successful OperationTask response: the command parses the JSON first, and any error it
 * records goes to finish instead of a result. Otherwise the JSON is decoded, and when decoding
 * gives null, the raw JSON object is passed to finish.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class OperationSuccessListener implements Response.Listener{
  final OperationTask owner;
  OperationSuccessListener(OperationTask owner){
    this.owner = owner;
  }
  @Override
  public void onResponse(Object result){
    handleResponse((JSONObject) result);
  }

  public void handleResponse(JSONObject json){
    owner.operation.handleResult(json);
    if (owner.operation.getError() != null) {
      owner.finish(owner.callback,
              null,
              owner.operation.getError(),
              owner.operation);
    } else {
      final Object decoded = JsonUtil.decode(json);
      if (decoded == null) {
        owner.finish(owner.callback, json, null, owner.operation);
      } else {
        owner.finish(owner.callback, decoded, null, owner.operation);
      }
    }
  }
}
