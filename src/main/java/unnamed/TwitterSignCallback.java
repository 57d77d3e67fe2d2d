package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.twitter.TwitterProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes the Twitter user-info step: stores screen name and id on the provider, then reports to
 * the handler's callback.
 */
public class TwitterSignCallback implements Platform.SignRequestCallback {

    final TwitterProvider.UserInfoHandler outer;

    public TwitterSignCallback(TwitterProvider.UserInfoHandler outer) {
        this.outer = outer;
    }

    @Override
    public void done(JSONObject data, Exception e) {

        // Runs first, on both the success and the failure path.
        TwitterProvider.finishRequest(outer.provider);
        if (e == null) {

            // Fields are read separately, so a missing "screen_name" still lets the id be stored;
            // onSuccess follows even if both are missing.
            try {
                String screenName = data.getString("screen_name");
                TwitterProvider.getUserInfo(outer.provider).setScreeName(screenName);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                String platformId = data.getString("id");
                TwitterProvider.getUserInfo(outer.provider).setPlatformId(platformId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            TwitterProvider.UserInfoHandler.getCallback(outer).onSuccess();

        } else {
            TwitterProvider.UserInfoHandler.getCallback(outer).onError(e);
        }
    }
}
