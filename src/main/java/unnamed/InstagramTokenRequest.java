/*
 * A Volley request that exchanges the OAuth dialog's parameters for an Instagram access token.
 * getParams builds the request parameters from the constructor's map through
 * InstagramProvider.buildParams, and the reply is parsed as JSON. On delivery, the token and the
 * fields of the "user" object are written into the provider's user info before onSuccess is
 * called. A missing required key ends in onError with a generic parse-error message.
 */
package unnamed;

import com.teltavo.LASLog;
import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.instagram.InstagramProvider;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramTokenRequest extends Request {

    final AuthenticationProvider.AuthenticationCallback callback;

    final InstagramProvider provider;

    /**
     * The raw map from the dialog; it is converted by buildParams each time Volley asks for
     * parameters.
     */
    final Map params;

    public InstagramTokenRequest(InstagramProvider provider,
                                 int method,
                                 String url,
                                 Response.ErrorListener listener,
                                 AuthenticationProvider.AuthenticationCallback callback,
                                 Map params) {
        super(method, url, listener);
        this.provider = provider;
        this.callback = callback;
        this.params = params;

    }

    @Override
    protected void deliverResponse(Object response) {
        handleTokenResponse((JSONObject) response);
    }


    protected void handleTokenResponse(JSONObject json) {
        try {
            // getString throws when "access_token" is absent, so such a reply reaches the catch
            // before anything is stored.
            String accessToken = json.getString("access_token");
            InstagramProvider.getUserInfo(provider).setAccessToken(accessToken);

            // getJSONObject throws when "user" is missing or is not an object; the flow then goes
            // to onError after the token has already been stored.
            JSONObject userJson = json.getJSONObject("user");
            if (userJson != null) {
                // optString yields an empty string for an absent key, so each missing profile
                // field is stored as empty instead of failing.
                String platformId = userJson.optString("id");
                String userName = userJson.optString("username");
                String fullName = userJson.optString("full_name");
                String profilePicture = userJson.optString("profile_picture");
                String bio = userJson.optString("bio");
                String website = userJson.optString("website");

                InstagramProvider.getUserInfo(provider).setPlatformId(platformId);
                InstagramProvider.getUserInfo(provider).setUserName(userName);
                InstagramProvider.getUserInfo(provider).setFullName(fullName);
                InstagramProvider.getUserInfo(provider).setProfilePicture(profilePicture);
                InstagramProvider.getUserInfo(provider).setBio(bio);
                InstagramProvider.getUserInfo(provider).setWebsite(website);
            }

            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(new Exception("parse json error"));
        }
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        try {
            // A JSON failure is only logged, and null is returned.
            JSONObject object = new JSONObject(new String(response.data));
            result = Response.success(object, null);
        } catch (JSONException e) {
            LASLog.e(InstagramProvider.getTag(), e);
        }

        return result;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        // Volley calls this when it builds the request body; the provider converts the stored map
        // on each call.
        return InstagramProvider.buildParams(provider, params);
    }
}
