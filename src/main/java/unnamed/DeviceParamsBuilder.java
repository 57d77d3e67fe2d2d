/*
 * Builds a flat map of device, app, installation and SDK fields for one device report. Each value
 * is read from static config, installation and device-info helpers at the moment of the call.
 */
package unnamed;

import android.content.Context;

import com.teltavo.LASConfig;
import com.teltavo.LASInstallation;
import com.teltavo.utils.DeviceInfo;
import com.teltavo.utils.ManifestInfo;

import java.util.HashMap;
import java.util.Map;

public class DeviceParamsBuilder extends BaseEventParams
{ 
	/**
	 * A new HashMap is built on every call. No key is skipped, so a helper that returns null
	 * leaves a null value under its key.
	 */
	public Map<String, Object> buildDeviceParams(String serialUniqueId, Context context)
	{
		Map<String, Object> map = new HashMap<String, Object>();

		// The caller's serialUniqueId is stored as given; nothing here generates or checks it.
		map.put("uuid", serialUniqueId);
		map.put("appId", LASConfig.getAppId());
		map.put("national", DeviceInfo.getNational());
		map.put("channel", LASInstallation.getCurrentDownloadChannel());
		
		map.put("os", DeviceInfo.getDeviceType());
		map.put("osVersion", DeviceInfo.getOSVersion());
		map.put("appUserId", LASInstallation.currentInstallationId());
		map.put("deviceId", DeviceInfo.getDeviceId(context));
		map.put("deviceModel", DeviceInfo.getDeviceMode());
		
		map.put("network", DeviceInfo.getNetwork(context));
		map.put("carrier", DeviceInfo.getCarrier(context));
		map.put("appVersion", ManifestInfo.getAppVersion(context));
		
		map.put("language",DeviceInfo.getLanguage());
		map.put("resolution", DeviceInfo.getResolution(context));
		map.put("sdkVersion", LASConfig.SdkInfo.VERSION);

		return map;
	}
	
}
