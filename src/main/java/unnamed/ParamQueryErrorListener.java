/*
 * Sends a ParamQueryRequest's transport failures to its holder's callback as a converted
 * exception. A null callback drops them.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class ParamQueryErrorListener implements Response.ErrorListener {

    final ParamQueryRequest holder;

    ParamQueryErrorListener(ParamQueryRequest holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (holder.callback != null) {
            holder.callback.internalDone(null, ExceptionHandler.volleyError(volleyError));
        }
    }
}
