package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x: a sign-in session against the in-memory {@link Graph}.
 * Opening succeeds when the graph has a signed-in user and fails otherwise; each change of state
 * goes to the callback of the open request.
 */
public class Session {

    private static Session active = null;

    private SessionState state = SessionState.CREATED;
    private StatusCallback callback = null;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback = null;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static synchronized Session getActiveSession() {
        return active;
    }

    public static synchronized void setActiveSession(Session session) {
        active = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /**
     * This settles at once, with no OPENING state and no login screen. The SDK first moves to
     * OPENING and completes after the login activity's result.
     */
    public void openForRead(OpenRequest request) {
        callback = request.callback;
        if (Graph.hasUser()) {
            change(SessionState.OPENED, null);
        } else {
            change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("no user signed in"));
        }
    }

    /**
     * Always false, because no login activity is started here.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        change(SessionState.CLOSED, null);
    }

    private void change(SessionState newState, Exception exception) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, exception);
        }
    }
}
