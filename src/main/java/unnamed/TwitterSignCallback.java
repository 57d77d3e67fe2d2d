/*
 * Completes a Twitter user-info request for a UserInfoHandler, calling finishRequest on the
 * provider first for every result. On success the reply's "screen_name" and "id" are stored in the
 * provider's user info, then onSuccess is called. An error goes to onError.
 */
package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.twitter.TwitterProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterSignCallback implements Platform.SignRequestCallback {

    final TwitterProvider.UserInfoHandler handler;

    public TwitterSignCallback(TwitterProvider.UserInfoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void done(JSONObject data, Exception e) {

        TwitterProvider.finishRequest(handler.provider);
        if (e == null) {

            // Each key is read in its own try, so a missing screen_name does not stop the id from
            // being stored, and onSuccess is called even when both are absent.
            try {
                String screenName = data.getString("screen_name");
                TwitterProvider.getUserInfo(handler.provider).setScreeName(screenName);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                String platformId = data.getString("id");
                TwitterProvider.getUserInfo(handler.provider).setPlatformId(platformId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            TwitterProvider.UserInfoHandler.getCallback(handler).onSuccess();

        } else {
            TwitterProvider.UserInfoHandler.getCallback(handler).onError(e);
        }
    }
}
