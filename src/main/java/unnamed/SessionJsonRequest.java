/*
 * Object request with the command's own body, whose headers are built by the command from Volley's
 * defaults and the client's credentials.
 */
package unnamed;

import com.teltavo.TestUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

class SessionJsonRequest extends RequestClient.JsonObjectRequest {
    final RequestClient client;
    final AbstractCommand command;

    SessionJsonRequest(RequestClient client, AbstractCommand request,
                       Response.Listener listener, Response.ErrorListener errorListener,
                       AbstractCommand command) {
        client.super(request, listener, errorListener);
        this.client = client;
        this.command = command;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // TestUtils may add master-key headers to the returned map, which Volley reads when it
        // sends the request.
        Map<String, String> headers = command.buildHeaders(super.getHeaders(), client.appId, client.appKey);
        TestUtils.addMasterKeyHeaders(headers);
        return headers;
    }
}
