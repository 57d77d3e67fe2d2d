/*
 * Builds the key map sent with analytics records. buildBaseParams gathers app, device, channel and
 * version facts plus launch flags and a start time. buildEventParams copies that map and adds a
 * record id and duration. buildParams chains the two.
 */
package unnamed;

import android.content.Context;

import com.teltavo.LASConfig;
import com.teltavo.LASInstallation;
import com.teltavo.utils.DeviceInfo;
import com.teltavo.utils.LASUtils;
import com.teltavo.utils.ManifestInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The keys every analytics record carries, and the wire forms of its times.
 */
public class BaseEventParams {

  Map<String, Object> buildBaseParams(Context context, Boolean appVersionChanged, Boolean firstLaunch,
      long startTime, String installationId) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("appId", LASConfig.getAppId());
    map.put("national", DeviceInfo.getNational());
    map.put("language", DeviceInfo.getLanguage());
    map.put("os", DeviceInfo.getDeviceType());
    map.put("osVersion", DeviceInfo.getOSVersion());
    map.put("deviceModel", DeviceInfo.getDeviceMode());
    // The installation id is sent under the key "appUserId".
    map.put("appUserId", installationId);
    map.put("channel", LASInstallation.getCurrentDownloadChannel());
    map.put("appVersion", ManifestInfo.getAppVersion(context));
    map.put("sdkVersion", LASConfig.SdkInfo.VERSION);
    map.put("appVersionChanged", appVersionChanged);
    map.put("firstLaunch", firstLaunch);
    // The start time is sent as ISO text, not as epoch milliseconds.
    map.put("startTime", formatTimestamp(startTime));
    return map;
  }

  Map<String, Object> buildEventParams(String uuid, long duration, Map<String, Object> base) {
    // The base map is copied, so one base map can be reused for several records without being
    // changed.
    Map<String, Object> map = new HashMap<String, Object>(base);
    map.put("uuid", uuid);
    map.put("duration", duration);
    return map;
  }

  Map<String, Object> buildParams(String id, Context context, long startTime, long duration,
      Boolean appVersionChanged, Boolean firstLaunch, String installationId) {
    return buildEventParams(id, duration,
        buildBaseParams(context, appVersionChanged, firstLaunch, startTime, installationId));
  }

  /** Whole seconds, rounded up. */
  static long formatTime(long millis) {
    // Adding 999 before the integer division rounds up: 1 ms gives 1, 1000 gives 1, 1001 gives 2,
    // and 0 gives 0.
    return (millis + 999) / 1000;
  }

  static String formatTimestamp(long millis) {
    // For example, 0 becomes "1970-01-01T00:00:00.000Z".
    return LASUtils.dateToString(new Date(millis));
  }
}
