package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the Facebook SDK 3.x: the small in-memory graph that sessions,
 * requests and dialogs answer from. The start's console and the tests fill it. A picture URL,
 * when given, is kept as the object {"data":{"url":...}}; without one the user has no picture.
 */
public final class Graph {

    private static JSONObject user = null;
    private static final List<JSONObject> friends = new ArrayList<JSONObject>();
    private static final List<JSONObject> invitableFriends = new ArrayList<JSONObject>();
    private static boolean failNextDialog = false;
    private static long lastRequestId = 0;

    private Graph() {
    }

    /** Signs this user in: later logins succeed. */
    public static synchronized void setUser(String id, String name, String pictureUrl) {
        user = node(id, name, pictureUrl);
    }

    public static synchronized void addFriend(String id, String name, String pictureUrl) {
        friends.add(node(id, name, pictureUrl));
    }

    public static synchronized void addInvitableFriend(String id, String name, String pictureUrl) {
        invitableFriends.add(node(id, name, pictureUrl));
    }

    /** Makes the next dialog complete with an error. */
    public static synchronized void failNextDialog() {
        failNextDialog = true;
    }

    /** Drops the user, the friends and a pending dialog failure. */
    public static synchronized void clear() {
        user = null;
        friends.clear();
        invitableFriends.clear();
        failNextDialog = false;
        lastRequestId = 0;
    }

    static synchronized boolean hasUser() {
        return user != null;
    }

    static synchronized GraphUser user(String path) {
        return "me".equals(path) && user != null ? graphUser(user) : null;
    }

    static synchronized List<GraphUser> users(String path) {
        List<JSONObject> nodes = "me/friends".equals(path) ? friends
                : "me/invitable_friends".equals(path) ? invitableFriends : null;
        if (nodes == null) {
            return null;
        }
        List<GraphUser> list = new ArrayList<GraphUser>();
        for (JSONObject node : nodes) {
            list.add(graphUser(node));
        }
        return list;
    }

    /** True once after {@link #failNextDialog()}. */
    public static synchronized boolean takeDialogFailure() {
        boolean fail = failNextDialog;
        failNextDialog = false;
        return fail;
    }

    public static synchronized String nextRequestId() {
        return String.valueOf(++lastRequestId);
    }

    private static GraphUser graphUser(JSONObject node) {
        return GraphObject.Factory.create(node).cast(GraphUser.class);
    }

    private static JSONObject node(String id, String name, String pictureUrl) {
        try {
            JSONObject node = new JSONObject().put("id", id).put("name", name);
            if (pictureUrl != null) {
                node.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
            }
            return node;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
