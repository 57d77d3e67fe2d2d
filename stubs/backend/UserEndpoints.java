// Part of the stand-in for the SDK's back-end service (see BackendServer): users (users[/<id>|/me],
// login, requestPasswordReset, requestEmailVerify). Users are stored in table "_User" with their
// password and session token, which replies leave out except the token for its own user.
// authData: POST users with a non-empty provider entry and no password logs in the user linked to
// that identity (by "id", else by the whole entry) or creates one ("isNew"); an entry that is null
// or {} drops that link.
package backend;

import backend.ObjectEndpoints.Failure;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UserEndpoints implements Endpoints {

    public static final String USERS = "_User";
    public static final String SESSION_HEADER = "X-ZCloud-Session-Token";

    public static final int ERROR_LOGIN = 101;
    public static final int ERROR_USERNAME_MISSING = 200;
    public static final int ERROR_PASSWORD_MISSING = 201;
    public static final int ERROR_USERNAME_TAKEN = 202;
    public static final int ERROR_EMAIL_NOT_FOUND = 205;
    public static final int ERROR_NOT_OWNER = 206;
    public static final int ERROR_ACCOUNT_LINKED = 208;
    public static final int ERROR_INVALID_SESSION = 209;

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (!call.api()) {
            return false;
        }
        JSONObject reply = run(call, server);
        if (reply == null) {
            return false;
        }
        call.reply(200, reply);
        return true;
    }

    private JSONObject run(Exchange call, BackendServer server) throws Failure, JSONException {
        Map<String, JSONObject> users = server.table(USERS);
        String token = call.header(SESSION_HEADER);
        if (call.is("POST", "users")) {
            synchronized (users) {
                return post(server, call.json());
            }
        }
        if (call.is("POST", "login")) {
            JSONObject body = call.json();
            JSONObject user = findBy(server, "username", body.optString("username", null));
            if (user == null || !body.optString("password").equals(user.optString("password", null))) {
                throw new Failure(404, ERROR_LOGIN, "Invalid username or password.");
            }
            return withToken(user);
        }
        if (call.is("GET", "users", "me")) {
            return withToken(userByToken(server, token));
        }
        if (call.is("POST", "requestPasswordReset") || call.is("POST", "requestEmailVerify")) {
            String email = call.json().optString("email", null);
            if (email == null || findBy(server, "email", email) == null) {
                throw new Failure(404, ERROR_EMAIL_NOT_FOUND, "No user found with email " + email + ".");
            }
            return new JSONObject();
        }
        if (call.segments().size() != 2 || !"users".equals(call.segment(0))) {
            return null;
        }
        JSONObject user = ObjectEndpoints.find(server, USERS, call.segment(1));
        switch (call.method()) {
            case "GET":
                return plain(user);
            case "PUT":
                checkOwner(server, user, token);
                synchronized (users) {
                    write(server, user, call.json());
                }
                return new JSONObject().put("updatedAt", user.get("updatedAt"));
            case "DELETE":
                checkOwner(server, user, token);
                users.remove(user.getString("objectId"));
                return new JSONObject().put("number", 1);
            default:
                return null;
        }
    }

    /** POST users: log-in or creation by authData, else sign-up with username and password. */
    private static JSONObject post(BackendServer server, JSONObject body) throws Failure, JSONException {
        JSONObject authData = body.optJSONObject("authData");
        if (!body.has("password") && authData != null) {
            for (Iterator<String> it = authData.keys(); it.hasNext(); ) {
                String type = it.next();
                JSONObject entry = authData.optJSONObject(type);
                if (entry == null || entry.length() == 0) {
                    continue;
                }
                JSONObject user = linkedUser(server, type, entry);
                if (user != null) {
                    user.getJSONObject("authData").put(type, entry);
                    return withToken(user).put("isNew", false);
                }
                return withToken(create(server, body)).put("isNew", true);
            }
        }
        if (body.optString("username").isEmpty()) {
            throw new Failure(400, ERROR_USERNAME_MISSING, "A username is required.");
        }
        if (body.optString("password").isEmpty()) {
            throw new Failure(400, ERROR_PASSWORD_MISSING, "A password is required.");
        }
        return withToken(create(server, body));
    }

    private static JSONObject create(BackendServer server, JSONObject body) throws Failure, JSONException {
        JSONObject user = new JSONObject().put("authData", new JSONObject());
        write(server, user, body);
        String now = user.getString("updatedAt");
        user.put("objectId", BackendServer.newId()).put("createdAt", now).put("sessionToken", "r:" + BackendServer.newId());
        server.table(USERS).put(user.getString("objectId"), user);
        return user;
    }

    /** Applies a user body: username (unique), password, authData links, other fields. */
    private static void write(BackendServer server, JSONObject user, JSONObject body) throws Failure, JSONException {
        String username = body.optString("username", null);
        JSONObject other = findBy(server, "username", username);
        if (other != null && other != user) {
            throw new Failure(400, ERROR_USERNAME_TAKEN, "Username " + username + " is already taken.");
        }
        JSONObject authData = body.optJSONObject("authData");
        JSONObject fields = new JSONObject(body.toString());
        for (String key : new String[]{"authData", "sessionToken", "isNew", "emailVerified"}) {
            fields.remove(key);
        }
        if (authData != null) {
            JSONObject links = user.optJSONObject("authData");
            if (links == null) {
                user.put("authData", links = new JSONObject());
            }
            for (Iterator<String> it = authData.keys(); it.hasNext(); ) {
                String type = it.next();
                JSONObject entry = authData.optJSONObject(type);
                if (entry == null || entry.length() == 0) {
                    links.remove(type);
                    continue;
                }
                JSONObject linked = linkedUser(server, type, entry);
                if (linked != null && linked != user) {
                    throw new Failure(400, ERROR_ACCOUNT_LINKED, "This " + type + " account is already linked to another user.");
                }
                links.put(type, entry);
            }
        }
        ObjectEndpoints.apply(user, fields);
        user.put("updatedAt", BackendServer.now());
    }

    /** The user linked to a provider identity: same "id", or the same whole entry when it has none. */
    private static JSONObject linkedUser(BackendServer server, String type, JSONObject entry) {
        for (JSONObject user : snapshot(server)) {
            JSONObject links = user.optJSONObject("authData");
            JSONObject linked = links == null ? null : links.optJSONObject(type);
            if (linked != null && (entry.has("id") ? entry.optString("id").equals(linked.optString("id"))
                    : sameFields(entry, linked))) {
                return user;
            }
        }
        return null;
    }

    private static boolean sameFields(JSONObject a, JSONObject b) {
        for (Iterator<String> it = a.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!a.optString(key).equals(b.optString(key, null))) {
                return false;
            }
        }
        return a.length() == b.length();
    }

    private static JSONObject findBy(BackendServer server, String key, String value) {
        for (JSONObject user : snapshot(server)) {
            if (value != null && value.equals(user.optString(key, null))) {
                return user;
            }
        }
        return null;
    }

    private static List<JSONObject> snapshot(BackendServer server) {
        Map<String, JSONObject> users = server.table(USERS);
        synchronized (users) {
            return new ArrayList<>(users.values());
        }
    }

    /** The user holding this session token; an error when there is none. */
    public static JSONObject userByToken(BackendServer server, String token) throws Failure {
        JSONObject user = token == null ? null : findBy(server, "sessionToken", token);
        if (user == null) {
            throw new Failure(400, ERROR_INVALID_SESSION, "Invalid session token.");
        }
        return user;
    }

    private static void checkOwner(BackendServer server, JSONObject user, String token) throws Failure {
        if (token == null || !token.equals(user.optString("sessionToken"))) {
            throw new Failure(400, ERROR_NOT_OWNER, "A session token of this user is required.");
        }
    }

    /** The user as others see it: no password, no session token. */
    public static JSONObject plain(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.remove("sessionToken");
        return copy;
    }

    private static JSONObject withToken(JSONObject user) throws JSONException {
        return plain(user).put("sessionToken", user.getString("sessionToken"));
    }
}
