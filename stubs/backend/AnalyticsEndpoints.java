// Part of the stand-in for the SDK's back-end service (see BackendServer): the analytics URL
// (analyticsUrl()) accepts the uploaded records and stores each one in the table of its group
// (NewUser, Session, PageView, customEvent).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class AnalyticsEndpoints implements Endpoints {

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (call.api() || !call.is("POST", "ana", "at")) {
            return false;
        }
        JSONObject body = call.json();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String group = it.next();
            JSONArray records = body.getJSONArray(group);
            for (int i = 0; i < records.length(); i++) {
                server.table(group).put(BackendServer.newId(), records.getJSONObject(i));
            }
        }
        call.reply(200, new JSONObject());
        return true;
    }
}
