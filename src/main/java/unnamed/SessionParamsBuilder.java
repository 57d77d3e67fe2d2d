/*
 * Builds the parameter map for a session event from base parameters cached on first use, per-event
 * parameters, the session id, and the installation's creation time. updateUserCreateTime later
 * fills that time into JSON built earlier, when the JSON holds zero or no value.
 */
package unnamed;

import android.content.Context;

import com.teltavo.LASInstallation;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionParamsBuilder extends BaseEventParams {
  private Map<String, Object> baseParams;

  Map<String, Object> buildRequestParams(String uuid, Context context,
      long startTime, long duration, Boolean appVersionChanged, Boolean firstLaunch,
      String sessionId, String installationId) {
    // Base parameters are built on the first call only; later calls reuse them and ignore their
    // own context, appVersionChanged, firstLaunch, startTime and installationId arguments.
    if (baseParams == null) {
      baseParams = super.buildBaseParams(context, appVersionChanged, firstLaunch, startTime, installationId);
    }
    // The cached base map feeds buildEventParams; the session id is added to the map it returns.
    Map<String, Object> params = super.buildEventParams(uuid, duration, baseParams);
    params.put("sessionId", sessionId);

    Date date = LASInstallation.getCurrentCreatedAt();
    if(date != null){
      params.put("userCreateTime", formatTime(date.getTime()));
    }else{
      // Zero stands for an unknown creation time, which updateUserCreateTime can fill in later.
      params.put("userCreateTime", 0);
    }
    return params;
  }

  public void updateUserCreateTime(JSONObject json){
    Date date = LASInstallation.getCurrentCreatedAt();
    // optLong gives 0 both for a missing key and for the zero written by buildRequestParams, so
    // either case is filled.
    if(date != null && json.optLong("userCreateTime") == 0){
      try {
        json.put("userCreateTime", formatTime(date.getTime()));
      } catch (JSONException e) {
      }
    }
  }
}
