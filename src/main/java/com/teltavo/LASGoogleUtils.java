package com.teltavo;

import android.app.Activity;

import com.teltavo.callback.LogInCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.external.social.common.AuthType;
import com.teltavo.external.social.google.Google;
import com.teltavo.external.social.google.GoogleProvider;

/**
 * Provides utility functions for working with Google accounts in your app on Android.
 */
public final class LASGoogleUtils {
    /**
     * Set only by initialize(). Every login, link and unlink entry point checks it first.
     */
    private static boolean initialized = false;

    private static Google platform = null;

    private static GoogleProvider provider = null;

    private LASGoogleUtils() {
        // Private constructor
    }

    /**
     * Gets the callback interface for this authentication platform.
     *
     * @return a callback interface, or {@code null} if none has been initialized.
     */
    public static Google getPlatform() {
        // The platform is resolved lazily from the provider and then cached. Once cached, it is
        // kept even if initialize() later installs a new provider.
        if (platform != null) {
            return platform;
        }
        if (getProvider() == null) {
            return null;
        }
        platform = (Google) getProvider().getPlatform();
        return platform;
    }

    /**
     * Gets the provider for this authentication platform.
     *
     * @return a provider that can be registered with LASUser, or {@code null} if none has been
     * initialized.
     */
    public static GoogleProvider getProvider() {
        return provider;
    }

    /**
     * Initializes LASGoogleUtils for use with a Google account.
     *
     * @param appId        The app id for the Google application you wish to authenticate with.
     * @param clientSecret The client secret of the Google application.
     */
    public static void initialize(final String appId, String clientSecret) {
        // The provider must be assigned before registration, because registration reads it back
        // through getProvider().
        LASGoogleUtils.provider = new GoogleProvider(appId, clientSecret);
        LASUser.registerAuthProvider(getProvider());
        initialized = true;
    }

    /**
     * Logs in a LASUser using Google authentication.
     *
     * @param activity The current Activity.
     * @param callback The callback to trigger when the user logs in.
     */
    public static void logInInBackground(final Activity activity,
                                         final LogInCallback<LASUser> callback) {
        ensureInitialized();

        // The Activity is handed to the provider before the login starts.
        getProvider().setContext(activity);
        LASUserManager.logInWithAuthType(getAuthType(), callback);
    }

    /**
     * Checks whether a LASUser is linked to a Google account.
     *
     * @param user User to verify.
     * @return {@code true} if the user is linked to a Google account, {@code false} otherwise.
     */
    public static boolean isLinked(LASUser user) {
        // This requires initialize() to have run, because getAuthType() reads the provider.
        return user.getAuthTypes().contains(getAuthType().get());
    }

    /**
     * Links LASUser to a Google account.
     *
     * @param user     User to link.
     * @param activity The current Activity.
     * @param callback The callback to trigger when the user is linked.
     */
    public static void linkInBackground(final LASUser user, final Activity activity,
                                        final SaveCallback callback) {
        ensureInitialized();
        getProvider().setContext(activity);
        LASUserManager.linkInternal(user, getAuthType(), callback);
    }

    /**
     * Unlinks a user from a Google account. If the user is not linked, the callback is
     * completed right away.
     */
    public static void unlinkInBackground(final LASUser user, final SaveCallback callback) {
        ensureInitialized();

        if (isLinked(user)) {
            LASUserManager.unlinkInternal(user, getAuthType(), callback);
        } else {
            if (callback != null) {
                // A user who is not linked gets the callback completed at once with nulls, and no
                // request is sent.
                callback.internalDone(null, null);
            }
        }
    }

    private static void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException(
                    "You must call LASGoogleUtils.initialize() before using LASGoogleUtils");
        }
    }

    private static AuthType getAuthType() {
        return getProvider().getAuthType();
    }
}
