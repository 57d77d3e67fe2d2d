// Part of the stand-in for the SDK's back-end service (see BackendServer): installations
// (POST installations, PUT/GET installations/<objectId>, GET installations/installId/<installationId>)
// kept in table "_Installation", and the cloud params (GET cparams?version=&locale=) kept in table
// "_Parameter", filled from the data file stubs/backend/cparams.json on first use.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public final class InstallationEndpoints implements Endpoints {

    static final String PARAMS_FILE = "stubs/backend/cparams.json";

    private boolean paramsLoaded;

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (!call.api()) {
            return false;
        }
        if (call.is("POST", "installations")) {
            call.reply(200, ObjectEndpoints.create(server, "_Installation", call.json()));
        } else if (call.is("PUT", "installations", "*")) {
            call.reply(200, ObjectEndpoints.update(server, "_Installation", call.segment(1), call.json()));
        } else if (call.is("GET", "installations", "*")) {
            call.reply(200, ObjectEndpoints.find(server, "_Installation", call.segment(1)));
        } else if (call.is("GET", "installations", "installId", "*")) {
            call.reply(200, byInstallationId(server, call.segment(2)));
        } else if (call.is("GET", "cparams")) {
            call.reply(200, new JSONObject().put("results", params(server, call.query("version"), call.query("locale"))));
        } else {
            return false;
        }
        return true;
    }

    private static JSONObject byInstallationId(BackendServer server, String installationId) throws ObjectEndpoints.Failure {
        for (JSONObject stored : new ArrayList<>(server.table("_Installation").values())) {
            if (installationId.equals(stored.optString("installationId"))) {
                return stored;
            }
        }
        throw new ObjectEndpoints.Failure(404, ObjectEndpoints.ERROR_NOT_FOUND, "No installation " + installationId);
    }

    /** The params of that version and locale. */
    private synchronized JSONArray params(BackendServer server, String version, String locale) throws Exception {
        if (!paramsLoaded) {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get(PARAMS_FILE)), StandardCharsets.UTF_8));
            for (int i = 0; i < all.length(); i++) {
                JSONObject param = all.getJSONObject(i).put("objectId", BackendServer.newId());
                server.table("_Parameter").put(param.getString("objectId"), param);
            }
            paramsLoaded = true;
        }
        JSONArray results = new JSONArray();
        for (JSONObject param : new ArrayList<>(server.table("_Parameter").values())) {
            if (param.optString("version").equals(version) && param.optString("locale").equals(locale)) {
                results.put(param);
            }
        }
        return results;
    }
}
