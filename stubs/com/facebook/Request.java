package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x: a Graph request, answered from the in-memory {@link Graph}
 * on the main thread. Paths "me", "me/friends" and "me/invitable_friends" are known; a closed
 * session or another path gets a null answer with an error.
 */
public class Request {

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;
    private String graphPath;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private Request(Session session, String graphPath, GraphUserCallback userCallback,
            GraphUserListCallback listCallback) {
        this.session = session;
        this.graphPath = graphPath;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, "me", callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, callback);
    }

    public void setGraphPath(String graphPath) {
        this.graphPath = graphPath;
    }

    /**
     * This returns nothing, unlike the SDK's executeAsync, which returns a RequestAsyncTask that
     * can be awaited or cancelled.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        boolean open = session != null && session.isOpened();
        Object answer = !open ? null
                : userCallback != null ? Graph.user(graphPath) : Graph.users(graphPath);
        // The SDK's Response reports a FacebookRequestError; this stub reports a FacebookException
        // instead.
        Response response = new Response(answer != null ? null : new FacebookException(
                open ? "no answer for " + graphPath : "session not open"));
        if (userCallback != null) {
            userCallback.onCompleted((GraphUser) answer, response);
        } else {
            @SuppressWarnings("unchecked")
            List<GraphUser> users = (List<GraphUser>) answer;
            listCallback.onCompleted(users, response);
        }
    }
}
