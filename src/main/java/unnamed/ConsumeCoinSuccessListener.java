package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Coin reply handler for ConsumeCoinRequest. It reads "coin" from the raw response and defaults to
 * 0 when it is absent or non-numeric.
 */
class ConsumeCoinSuccessListener implements Response.Listener<JSONObject> {
    final ConsumeCoinRequest owner;

    ConsumeCoinSuccessListener(ConsumeCoinRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(final JSONObject response) {
        owner.operation.handleResult(response);
        if (owner.operation.getError() != null) {
            owner.finish(owner.callback, null, owner.operation.getError(), owner.operation);
        } else {
            owner.finish(owner.callback, response.optInt("coin"), null, owner.operation);
        }
    }
}
