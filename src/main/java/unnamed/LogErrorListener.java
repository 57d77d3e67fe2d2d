/*
 * A Volley error listener that keeps its LogRequest and does nothing on an error response.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LogErrorListener implements Response.ErrorListener {
    final LogRequest request;

    LogErrorListener(LogRequest request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError e) {

    }
}
