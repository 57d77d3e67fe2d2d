package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Bound to one LogRequest and receives its send errors.
 */
class ErrorResponseListener implements Response.ErrorListener {
    final LogRequest request;

    ErrorResponseListener(LogRequest request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError e) {

    }
}
