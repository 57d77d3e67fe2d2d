package com.teltavo;

import android.app.Activity;

import com.teltavo.callback.LogInCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.external.social.common.AuthType;
import com.teltavo.external.social.instagram.Instagram;
import com.teltavo.external.social.instagram.InstagramProvider;

import java.util.List;

/**
 * Provides utility functions for working with Instagram accounts in a LAS application on Android.
 */
public final class LASInstagramUtils {
    /**
     * Set only by initialize(). Every login, link and unlink entry point checks it first.
     */
    private static boolean initialized = false;

    private static Instagram platform = null;

    private static InstagramProvider provider = null;

    private LASInstagramUtils() {
        // Private constructor
    }

    /**
     * Gets the callback interface for this authentication platform.
     *
     * @return a callback interface, or {@code null} if none has been initialized.
     */
    public static Instagram getPlatform() {
        // The platform is resolved lazily from the provider and then cached. Once cached, it is
        // kept even if initialize() later installs a new provider.
        if (platform != null) {
            return platform;
        }
        if (getProvider() == null) {
            return null;
        }
        platform = (Instagram) getProvider().getPlatform();
        return platform;
    }

    /**
     * Gets the provider for this authentication platform.
     *
     * @return a provider that can be registered with LASUser, or {@code null} if none has been
     * initialized.
     */
    public static InstagramProvider getProvider() {
        return provider;
    }

    /**
     * Initializes LASInstagramUtils for use with an Instagram account.
     *
     * @param consumerKey    The consumer key of this Instagram application.
     * @param consumerSecret The consumer secret of this Instagram application.
     */
    public static void initialize(
            final String consumerKey,
            final String consumerSecret) {
        // The provider must be assigned before registration, because registration reads it back
        // through getProvider().
        provider = new InstagramProvider(consumerKey, consumerSecret);
        LASUser.registerAuthProvider(getProvider());
        initialized = true;
    }

    /**
     * Logs in a LASUser using Instagram authentication.
     *
     * @param activity The current Activity.
     * @param callback The callback to trigger when the user logs in.
     */
    public static void logInInBackground(final Activity activity,
                                         final LogInCallback<LASUser> callback) {
        // Passing null permissions keeps whatever permissions the provider already holds.
        logInInBackground(activity, null, callback);
    }

    /**
     * Logs in a LASUser using Instagram authentication.
     *
     * @param activity    The current Activity.
     * @param permissions List of permissions for user read.
     * @param callback    The callback to trigger when the user logs in.
     */
    public static void logInInBackground(
            final Activity activity,
            final List<String> permissions,
            final LogInCallback<LASUser> callback) {
        ensureInitialized();

        // A null or empty list leaves the provider's earlier permissions in place rather than
        // clearing them.
        if ((permissions != null) && permissions.size() > 0) {
            getProvider().setPermissions(permissions);
        }

        // The Activity is handed to the provider before the login starts.
        getProvider().setContext(activity);
        LASUserManager.logInWithAuthType(getAuthType(), callback);
    }

    /**
     * Checks whether a LASUser is linked to an Instagram account.
     *
     * @param user User to verify.
     * @return {@code true} if the user is linked to an Instagram account, {@code false} otherwise.
     */
    public static boolean isLinked(LASUser user) {
        // This requires initialize() to have run, because getAuthType() reads the provider.
        return user.getAuthTypes().contains(getAuthType().get());
    }

    /**
     * Link LASUser to an Instagram account.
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
     * Unlinks a user from an Instagram account. If the user is not linked, the callback is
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
            throw new IllegalStateException("You must call LASInstagramUtils.initialize() before " +
                    "using LASInstagramUtils");
        }
    }

    private static AuthType getAuthType() {
        return getProvider().getAuthType();
    }
}
