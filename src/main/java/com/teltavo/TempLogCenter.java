/*
 * Builds a JSON log record for one request and sends it. getData puts platform, package, app ID,
 * app and SDK versions and device fields from LASConfig, ManifestInfo and DeviceInfo together with
 * fields copied out of a RequestConfig. send wraps the config in a LogRequest and starts it.
 */
package com.teltavo;

import android.content.Context;

import com.teltavo.utils.DeviceInfo;
import com.teltavo.utils.ManifestInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogRequest;
import unnamed.RequestConfig;

public class TempLogCenter {

    public static JSONObject getData(RequestConfig config) throws JSONException {
        JSONObject obj = new JSONObject();
        // LASConfig must already hold an application context, because getPackageName is called on
        // it straight away.
        Context context = LASConfig.getApplicationContext();

        obj.put("platform", "android");
        obj.put("identifier", context.getPackageName());
        obj.put("appId", LASConfig.getAppId());
        obj.put("appVersion", ManifestInfo.getAppVersion(context));
        obj.put("sdkVersion", LASConfig.sdkVersion);
        obj.put("os", "android");
        obj.put("osVersion", DeviceInfo.getOSVersion());
        obj.put("deviceModel", DeviceInfo.getDeviceMode());

        // Each key in this second group takes the value of the config field named on its line,
        // with no conversion or null check.
        obj.put("requesturl", config.url);
        obj.put("requestMethod", config.methodName());
        obj.put("requestHeader", config.params);
        obj.put("status", config.connectTimeout);
        obj.put("errorCode", config.readTimeout);
        obj.put("message", config.body);
        obj.put("duration", config.timestamp);

        return obj;
    }

    public static void send(RequestConfig config) {

        LogRequest request = new LogRequest(config);
        // execute is called with a null argument, and send never calls getData itself.
        request.execute(null);
    }

}
