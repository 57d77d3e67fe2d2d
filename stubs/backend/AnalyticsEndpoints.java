// Part of the stand-in for the SDK's back-end service (see BackendServer): the analytics upload,
// POST <analyticsUrl> with {"NewUser":[…],"Session":[…],"PageView":[…],"customEvent":[…]}. Each
// record is stored by its uuid in BackendServer.table(<group name>).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class AnalyticsEndpoints implements Endpoints {

    /** The record groups an upload carries. */
    public static final String[] GROUPS = {"NewUser", "Session", "PageView", "customEvent"};

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (call.api() || !call.is("POST", BackendServer.ANALYTICS_PATH.substring(1).split("/"))) {
            return false;
        }
        JSONObject body = call.json();
        for (Iterator<String> groups = body.keys(); groups.hasNext(); ) {
            String group = groups.next();
            JSONArray records = body.getJSONArray(group);
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                server.table(group).put(record.optString("uuid", BackendServer.newId()), record);
            }
        }
        call.reply(200, new JSONObject());
        return true;
    }
}
