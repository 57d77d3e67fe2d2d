// Part of the stand-in for the SDK's back-end service (see BackendServer): objects of any class
// under classes/<class>[/<objectId>], and POST batch. The stored objects live in
// BackendServer.table(className), shared with the other endpoint groups.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ObjectEndpoints implements Endpoints {

    public static final int ERROR_NOT_FOUND = 101;
    public static final int ERROR_INVALID_OPERATION = 111;

    static final List<String> SERVER_KEYS = Arrays.asList("objectId", "createdAt", "updatedAt", "className");

    /** A call that cannot be carried out: the HTTP status and the error the SDK reads. */
    public static final class Failure extends Exception {
        public final int status;
        public final int code;

        public Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (!call.api()) {
            return false;
        }
        if (call.is("POST", "batch")) {
            call.reply(200, batch(server, call.json().getJSONArray("requests")));
            return true;
        }
        JSONObject reply = run(server, call.method(), call.segments(), call.json());
        if (reply == null) {
            return false;
        }
        call.reply(200, reply);
        return true;
    }

    /** One object call; null when the path is not one of this group's. */
    static JSONObject run(BackendServer server, String method, List<String> path, JSONObject body)
            throws Failure, JSONException {
        if (path.isEmpty() || !"classes".equals(path.get(0))) {
            return null;
        }
        if (path.size() == 2 && "POST".equals(method)) {
            return create(server, path.get(1), body);
        }
        if (path.size() != 3) {
            return null;
        }
        String className = path.get(1);
        String id = path.get(2);
        switch (method) {
            case "GET":
                JSONObject found = find(server, className, id);
                return UserEndpoints.USERS.equals(className) ? UserEndpoints.plain(found) : new JSONObject(found.toString());
            case "PUT":
                return update(server, className, id, body);
            case "DELETE":
                find(server, className, id);
                server.table(className).remove(id);
                return new JSONObject().put("number", 1);
            default:
                return null;
        }
    }

    private static JSONArray batch(BackendServer server, JSONArray requests) throws JSONException {
        JSONArray replies = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            try {
                JSONObject body = request.optJSONObject("body");
                JSONObject reply = run(server, request.getString("method"),
                        Arrays.asList(request.getString("path").replaceAll("^/+", "").split("/")),
                        body == null ? new JSONObject() : body);
                if (reply == null) {
                    throw new Failure(404, ERROR_INVALID_OPERATION, "No batch route for " + request.getString("path"));
                }
                replies.put(new JSONObject().put("success", reply));
            } catch (Failure f) {
                replies.put(new JSONObject().put("error", new JSONObject().put("code", f.code).put("error", f.getMessage())));
            }
        }
        return replies;
    }

    public static JSONObject find(BackendServer server, String className, String id) throws Failure {
        JSONObject stored = server.table(className).get(id);
        if (stored == null) {
            throw new Failure(404, ERROR_NOT_FOUND, "Object not found: " + className + "/" + id);
        }
        return stored;
    }

    /** Stores a new object from a save body; replies with its objectId and createdAt. */
    public static JSONObject create(BackendServer server, String className, JSONObject body)
            throws Failure, JSONException {
        JSONObject stored = new JSONObject();
        apply(stored, body);
        String now = BackendServer.now();
        stored.put("objectId", BackendServer.newId()).put("createdAt", now).put("updatedAt", now);
        server.table(className).put(stored.getString("objectId"), stored);
        return new JSONObject().put("objectId", stored.get("objectId")).put("createdAt", now);
    }

    /** Applies a save body to a stored object; replies with updatedAt. */
    public static JSONObject update(BackendServer server, String className, String id, JSONObject body)
            throws Failure, JSONException {
        JSONObject stored = find(server, className, id);
        synchronized (stored) {
            apply(stored, body);
            stored.put("updatedAt", BackendServer.now());
            return new JSONObject().put("updatedAt", stored.get("updatedAt"));
        }
    }

    /** Sets each field of the body, or applies it when it is an "__op" form. */
    public static void apply(JSONObject stored, JSONObject body) throws Failure, JSONException {
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (SERVER_KEYS.contains(key)) {
                continue;
            }
            Object value = body.get(key);
            JSONObject op = value instanceof JSONObject ? (JSONObject) value : null;
            if (op != null && op.has("__op")) {
                applyOp(stored, key, op);
            } else {
                stored.put(key, value);
            }
        }
    }

    private static void applyOp(JSONObject stored, String key, JSONObject op) throws Failure, JSONException {
        String name = op.getString("__op");
        Object old = stored.opt(key);
        switch (name) {
            case "Delete":
                stored.remove(key);
                break;
            case "Increment": {
                Object amount = op.get("amount");
                if (!(amount instanceof Number) || old != null && !(old instanceof Number)) {
                    throw new Failure(400, ERROR_INVALID_OPERATION, "Cannot increment " + key);
                }
                Number a = (Number) amount;
                Number b = old == null ? 0 : (Number) old;
                boolean whole = isWhole(a) && isWhole(b);
                stored.put(key, whole ? (Object) (a.longValue() + b.longValue()) : (Object) (a.doubleValue() + b.doubleValue()));
                break;
            }
            case "Add":
            case "AddUnique":
            case "Remove": {
                if (old != null && !(old instanceof JSONArray)) {
                    throw new Failure(400, ERROR_INVALID_OPERATION, name + " on a non-array field " + key);
                }
                JSONArray list = old == null ? new JSONArray() : (JSONArray) old;
                JSONArray objects = op.getJSONArray("objects");
                JSONArray result = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (!"Remove".equals(name) || indexOf(objects, list.get(i)) < 0) {
                        result.put(list.get(i));
                    }
                }
                for (int i = 0; i < objects.length() && !"Remove".equals(name); i++) {
                    if ("Add".equals(name) || indexOf(result, objects.get(i)) < 0) {
                        result.put(objects.get(i));
                    }
                }
                stored.put(key, result);
                break;
            }
            case "AddRelation":
            case "RemoveRelation": {
                JSONObject relation = old instanceof JSONObject ? (JSONObject) old : new JSONObject().put("__type", "Relation");
                JSONArray objects = op.getJSONArray("objects");
                if (objects.length() > 0) {
                    relation.put("className", objects.getJSONObject(0).optString("className"));
                }
                JSONObject members = new JSONObject().put("objects",
                        relation.has("objects") ? relation.getJSONArray("objects") : new JSONArray());
                applyOp(members, "objects", new JSONObject().put("__op", "AddRelation".equals(name) ? "AddUnique" : "Remove")
                        .put("objects", objects));
                relation.put("objects", members.getJSONArray("objects"));
                stored.put(key, relation);
                break;
            }
            case "Batch": {
                JSONArray ops = op.getJSONArray("ops");
                for (int i = 0; i < ops.length(); i++) {
                    applyOp(stored, key, ops.getJSONObject(i));
                }
                break;
            }
            default:
                throw new Failure(400, ERROR_INVALID_OPERATION, "Unknown operation " + name);
        }
    }

    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** Position of a value in an array: pointers match by class and objectId, others by their JSON. */
    private static int indexOf(JSONArray array, Object value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (item instanceof JSONObject && value instanceof JSONObject
                    && ((JSONObject) item).has("objectId") && ((JSONObject) value).has("objectId")) {
                JSONObject a = (JSONObject) item;
                JSONObject b = (JSONObject) value;
                if (a.optString("className").equals(b.optString("className"))
                        && a.getString("objectId").equals(b.getString("objectId"))) {
                    return i;
                }
            } else if (String.valueOf(item).equals(String.valueOf(value))) {
                return i;
            }
        }
        return -1;
    }
}
