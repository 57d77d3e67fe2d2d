// Part of the stand-in for the SDK's back-end service (see BackendServer): class queries
// (POST classes/<class>/query), search (POST search/<classes>/_search and _count, the query_string
// form) and roles (POST roles, PUT/GET/DELETE roles/<id>, a PUT replacing the role's fields).
// Roles are kept in the "_Role" table, the one classes/_Role reads.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class QueryEndpoints implements Endpoints {

    private static final String ROLES = "_Role";

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (!call.api()) {
            return false;
        }
        if (call.is("POST", "classes", "*", "query")) {
            call.reply(200, query(server, call.segment(1), call.json()));
        } else if (call.is("POST", "search", "*", "_search") || call.is("POST", "search", "*", "_count")) {
            search(call, server);
        } else if (call.is("POST", "roles")) {
            call.reply(200, ObjectEndpoints.create(server, ROLES, call.json()));
        } else if (call.is("PUT", "roles", "*")) {
            call.reply(200, replaceRole(server, call.segment(1), call.json()));
        } else if (call.is("GET", "roles", "*")) {
            call.reply(200, new JSONObject(ObjectEndpoints.find(server, ROLES, call.segment(1)).toString()));
        } else if (call.is("DELETE", "roles", "*")) {
            call.reply(200, ObjectEndpoints.run(server, "DELETE", Arrays.asList("classes", ROLES, call.segment(1)), null));
        } else {
            return false;
        }
        return true;
    }

    /** RoleRequest sends the whole role: its fields replace the stored ones, keeping objectId and the dates. */
    private static JSONObject replaceRole(BackendServer server, String id, JSONObject body) throws Exception {
        JSONObject stored = ObjectEndpoints.find(server, ROLES, id);
        synchronized (stored) {
            for (String key : new ArrayList<>(stored.keySet())) {
                if (!ObjectEndpoints.SERVER_KEYS.contains(key)) {
                    stored.remove(key);
                }
            }
        }
        return ObjectEndpoints.update(server, ROLES, id, body);
    }

    /** {"results":[…]} of the objects matching "where" (equality and $in), after skip and limit; {"count":n} with count. */
    private static JSONObject query(BackendServer server, String className, JSONObject body) throws JSONException {
        Object whereValue = body.opt("where");
        JSONObject where = whereValue instanceof String ? new JSONObject((String) whereValue)
                : whereValue instanceof JSONObject ? (JSONObject) whereValue : new JSONObject();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject object : snapshot(server, className)) {
            if (matches(object, where)) {
                found.add(object);
            }
        }
        if (body.optInt("count") == 1) {
            return new JSONObject().put("count", found.size());
        }
        return new JSONObject().put("results", new JSONArray(page(found, body.optInt("skip"), body.optInt("limit", -1))));
    }

    private static boolean matches(JSONObject object, JSONObject where) throws JSONException {
        for (Iterator<String> it = where.keys(); it.hasNext(); ) {
            String key = it.next();
            Object wanted = where.get(key);
            Object value = object.opt(key);
            if (wanted instanceof JSONObject && ((JSONObject) wanted).has("$in")) {
                JSONArray in = ((JSONObject) wanted).getJSONArray("$in");
                boolean any = false;
                for (int i = 0; i < in.length() && !any; i++) {
                    any = same(in.get(i), value);
                }
                if (!any) {
                    return false;
                }
            } else if (!same(wanted, value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof JSONObject && b instanceof JSONObject && ((JSONObject) a).has("objectId")) {
            JSONObject x = (JSONObject) a;
            JSONObject y = (JSONObject) b;
            return x.optString("objectId").equals(y.optString("objectId"))
                    && x.optString("className").equals(y.optString("className"));
        }
        return b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** _search: {"hits":[{"doc":obj}…]} sorted, from and size applied; _count: {"total":n}. */
    private static void search(Exchange call, BackendServer server) throws Exception {
        JSONObject body = call.json();
        JSONObject queryString = body.optJSONObject("query") == null ? null
                : body.getJSONObject("query").optJSONObject("query_string");
        if (queryString == null) {
            call.error(400, ObjectEndpoints.ERROR_INVALID_OPERATION, "Only query_string queries are served.");
            return;
        }
        String text = queryString.getString("query").toLowerCase(Locale.ROOT);
        List<String> fields = new ArrayList<>();
        JSONArray named = queryString.optJSONArray("fields");
        for (int i = 0; named != null && i < named.length(); i++) {
            fields.add(named.getString(i));
        }
        if (fields.isEmpty() && queryString.has("default_field")) {
            fields.add(queryString.getString("default_field"));
        }
        List<JSONObject> found = new ArrayList<>();
        for (String className : call.segment(1).split(",")) {
            for (JSONObject object : snapshot(server, className)) {
                if (contains(object, fields, text)) {
                    found.add(object);
                }
            }
        }
        if ("_count".equals(call.segment(2))) {
            call.reply(200, new JSONObject().put("total", found.size()));
            return;
        }
        JSONArray sort = body.optJSONArray("sort");
        for (int i = sort == null ? -1 : sort.length() - 1; i >= 0; i--) {
            final String key = sort.getJSONObject(i).keys().next();
            final int sign = "desc".equals(sort.getJSONObject(i).getString(key)) ? -1 : 1;
            found.sort((a, b) -> sign * compare(a.opt(key), b.opt(key)));
        }
        JSONArray hits = new JSONArray();
        for (JSONObject object : page(found, body.optInt("from"), body.optInt("size", -1))) {
            hits.put(new JSONObject().put("doc", object));
        }
        call.reply(200, new JSONObject().put("hits", hits).put("total", found.size()));
    }

    /** True when one of the fields (all the object's fields when none is named) holds the text, ignoring case. */
    private static boolean contains(JSONObject object, List<String> fields, String text) {
        List<String> keys = fields;
        if (keys.isEmpty()) {
            keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        for (String key : keys) {
            Object value = object.opt(key);
            if (value instanceof String && ((String) value).toLowerCase(Locale.ROOT).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static List<JSONObject> snapshot(BackendServer server, String className) throws JSONException {
        List<JSONObject> copies = new ArrayList<>();
        synchronized (server.table(className)) {
            for (JSONObject stored : server.table(className).values()) {
                copies.add(new JSONObject(stored.toString()));
            }
        }
        return copies;
    }

    private static List<JSONObject> page(List<JSONObject> list, int skip, int limit) {
        int from = Math.min(Math.max(skip, 0), list.size());
        int to = limit < 0 ? list.size() : Math.min(list.size(), from + limit);
        return list.subList(from, to);
    }
}
