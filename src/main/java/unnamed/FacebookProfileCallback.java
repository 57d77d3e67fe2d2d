/*
 * Handles the reply to a Facebook profile request. The provider's session is cleared first on
 * every call. On success the profile's name and id are copied into the provider's user info and
 * the sign-in callback succeeds; a request error goes to onError.
 */
package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.facebook.FacebookProvider;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookProfileCallback implements Platform.SignRequestCallback {
    final FacebookSignContext context;

    FacebookProfileCallback(FacebookSignContext context) {
        this.context = context;
    }

    @Override
    public void done(JSONObject json, Exception e) {
        FacebookProvider.clearSession(context.provider);
        // A missing name or id field is only printed; onSuccess still runs and leaves that field
        // unset.
        if (e == null) {
            try {
                String name = json.getString("name");
                FacebookProvider.getUserInfo(context.provider).setName(name);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            try {
                String id = json.getString("id");
                FacebookProvider.getUserInfo(context.provider).setPlatformId(id);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            context.callback.onSuccess();
        } else {
            //失败
            context.callback.onError(e);
        }
    }

}
