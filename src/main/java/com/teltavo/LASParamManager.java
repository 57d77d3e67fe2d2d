/*
 * Starts background observation of server parameters for an app version and locale, handing each
 * request to CloudParamRequest with the OBSERVER operation. A locale chosen with setLocale is kept
 * in shared preferences under "param_locale" and is used only by observeSavedLocaleParam.
 */
package com.teltavo;

import android.text.TextUtils;

import com.teltavo.callback.ObserveCallback;
import com.teltavo.utils.DeviceInfo;
import com.teltavo.utils.ManifestInfo;
import com.teltavo.utils.PreferencesUtils;

import unnamed.AbstractCommand;
import unnamed.CloudParamRequest;
import unnamed.ParamManagerObserver;

public final class LASParamManager {
    private static final String logTag = LASParamManager.class.getName();

    public static String getTag(){
        return logTag;
    }

    private LASParamManager(){

    }

    public static void setLocale(String locale){
        // Only stores the locale; nothing is observed until observeSavedLocaleParam runs.
        PreferencesUtils.putString(LASConfig.getApplicationContext(), LASConfig.getLogTag(), "param_locale", locale);
    }

    public static void observeSavedLocaleParam(){
        // Without a saved value, the device's national code is used.
        String locale = PreferencesUtils.getString(LASConfig.getApplicationContext(), LASConfig.getLogTag(), "param_locale", DeviceInfo.getNational());
        String version = ManifestInfo.getAppVersion(LASConfig.getApplicationContext());
        // If the locale or the app version is empty, the call returns without starting anything or
        // reporting an error.
        if(!TextUtils.isEmpty(locale) && !TextUtils.isEmpty(version)){
            observeLASParamInBackground(
                    version,
                    locale,
                    new ParamManagerObserver()
            );
        }
    }

    /**
     * 异步监听后台参数变化
     */
    public static void observeLASParamInBackground(String version, String locale, ObserveCallback callback){
        new CloudParamRequest(AbstractCommand.Operation.OBSERVER, version, locale).execute(callback);
    }

    /**
     * 异步监听参数变化，使用AndroidManifest中配置的version和默认的locale
     */
    public static void observeLASParamInBackground(ObserveCallback callback){
        String version = ManifestInfo.getAppVersion(LASConfig.getApplicationContext());
        // Unlike observeSavedLocaleParam, a missing version throws here, and the saved locale is
        // ignored in favour of the device's national code.
        if(TextUtils.isEmpty(version)){
            throw new RuntimeException("Please config version in the AndroidManifest.xml.");
        }
        observeLASParamInBackground(version, DeviceInfo.getNational(), callback);
    }
}
