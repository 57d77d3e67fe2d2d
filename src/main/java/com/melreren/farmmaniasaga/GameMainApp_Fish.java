/*
 * Initializes LASConfig when the application starts, using the las_id and las_key values from the
 * manifest meta-data.
 */
package com.melreren.farmmaniasaga;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.teltavo.LASConfig;

public class GameMainApp_Fish extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationInfo info = null;
        try {
            info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package info cannot be read or either key is missing, LASConfig is left
        // uninitialized and no error is raised.
        if(info != null && info.metaData != null
                && info.metaData.containsKey("las_id")
                && info.metaData.containsKey("las_key")) {
            LASConfig.initialize(this
                    , info.metaData.getString("las_id")
                    , info.metaData.getString("las_key"));
        }
    }
}
