package com.teltavo;

import com.teltavo.callback.LogInCallback;
import com.teltavo.external.social.common.AnonymousProvider;

/**
 * Provides utility functions for working with Anonymously logged-in LASUsers.
 */
public final class LASAnonymousUtils {
 
    private static AnonymousProvider provider;
    private LASAnonymousUtils() { }

	// Registers the anonymous auth provider with LASUser.
	static {
		if (provider == null) {
			provider = new AnonymousProvider();
		}
		LASUser.registerAuthProvider(provider);
	}

	static <T extends LASUser> void logInWithClass(Class<T> userSubclass) {
		LASUser.createWithAuthData(userSubclass, provider.getAuthType(),
				provider.getAuthData());
	}

    /**
     * Logs in a user anonymously. The result is returned through the callback.
     *
     * @param callback receives the logged-in user or the error.
     */
    public static void logIn(LogInCallback<LASUser> callback) {
		LASUserManager.logInWithAuthType(provider.getAuthType(), callback);
    }
 
    /**
     * @return <code>True</code> if {@code user} is linked to an anonymous account.  <code>False</code>
     *         otherwise.
     */
    public static boolean isLinked(LASUser user) {
		// False when the user's auth types do not contain the anonymous provider's type.
		return user.getAuthTypes().contains(provider.getAuthType().get());
    }
}
