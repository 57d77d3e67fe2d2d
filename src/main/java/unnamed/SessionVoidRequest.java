/*
 * Volley request for calls that return no body. Only a 204 response counts as success, and it
 * delivers null to the listener. The headers are built by the command from the client's app id and
 * key, then extended with master key headers.
 */
package unnamed;

import com.teltavo.TestUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.net.HttpURLConnection;
import java.util.Map;

class SessionVoidRequest extends Request
{
	final RequestClient client;
	
	final Response.Listener listener;
	
	final AbstractCommand command;
	
	SessionVoidRequest(RequestClient requestClient, int method, String url, Response.ErrorListener errorListener, Response.Listener requestListener, AbstractCommand command)
	{
		super(method, url, errorListener);
		
		this.client = requestClient;
		this.listener = requestListener;
		
		this.command = command;
	}
	
	@Override
	protected void deliverResponse(Object response)
	{
		// The value here is the null produced for a 204, so the listener always receives null.
		notifyListener((Void) response);
	}
	
	/**
	 * Any other status, including a 200 with a body, becomes a ParseError, which Volley sends to
	 * the error listener.
	 */
	@Override
	protected Response<Void> parseNetworkResponse(NetworkResponse response)
	{
		// only 204 No Content counts as success
		if (response.statusCode == HttpURLConnection.HTTP_NO_CONTENT)
			return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
		else
			return Response.error(new ParseError(response));
	}
	
	protected void notifyListener(Void response)
	{
		listener.onResponse(response);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		// The base headers from Request are passed to the command, which combines them with the
		// client's appId and appKey.
		Map<String, String> headers = this.command.buildHeaders(super.getHeaders(),
				this.client.appId, this.client.appKey);
		
		// Master key headers are added to the map the command returned, so they are sent along
		// with the command's own headers.
		TestUtils.addMasterKeyHeaders(headers);
		
		return headers;
	}
}
