package unnamed;

import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.facebook.FacebookProvider;

/**
 * What FacebookProfileCallback reports to: the provider whose user info the profile fills, and
 * the sign-in's callback.
 */
class FacebookSignContext {
    FacebookProvider provider;
    AuthenticationProvider.AuthenticationCallback callback;
}
