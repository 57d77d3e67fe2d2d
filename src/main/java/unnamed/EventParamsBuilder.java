/*
 * Builds the field map for one analytics event. It combines the event id, count and
 * caller-supplied timestamp with app, installation and current-user data, and adds optional fields
 * only when they have a value.
 */
package unnamed;

import android.content.Context;

import com.teltavo.LASConfig;
import com.teltavo.LASInstallation;
import com.teltavo.LASUser;
import com.teltavo.utils.DeviceInfo;
import com.teltavo.utils.ManifestInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventParamsBuilder extends BaseEventParams
{
	public Map<String, Object> buildEventParams(String serialUniqueId, Context context, String eventId, long number, long timestamp, Map<String, String> eventParam)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("uuid", serialUniqueId);
		map.put("appId", LASConfig.getAppId());
		map.put("national", DeviceInfo.getNational());
		map.put("eventId", eventId);
		map.put("os", DeviceInfo.getDeviceType());
		
		// When there is no current user object id, the userId key is left out instead of being
		// stored as null.
		String userId = LASUser.getCurrentObjectId();
		if(userId != null)
			map.put("userId", userId);

		// A count of zero or below is left out, so calling with number 0 produces no count key.
		if(number > 0)
			map.put("count", number);
		
		map.put("appUserId", LASInstallation.currentInstallationId());
		Date time = LASInstallation.getCurrentCreatedAt();
		if(time != null)
			map.put("userCreateTime", time);

		map.put("channel", LASInstallation.getCurrentDownloadChannel());
		map.put("appVersion", ManifestInfo.getAppVersion(context));

		// The timestamp comes from the timestamp argument, not from the current clock.
		map.put("timestamp", formatTimestamp(timestamp));

		// Custom attributes are copied into a JSONObject under attrs. A null or empty map adds no
		// attrs key at all.
		if(eventParam != null && !eventParam.isEmpty())
		{
			JSONObject obj = new JSONObject(eventParam);
			map.put("attrs", obj);
		}

		return map;
	}
}
