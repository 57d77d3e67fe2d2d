/*
 * Static helpers that read string meta-data from the application or the current activity, and
 * build a device identifier. getUniqueID tries the Wi-Fi MAC address first, then the telephony
 * device ID, then ANDROID_ID. It returns the MD5 of the chosen value as 32 uppercase hex
 * characters.
 */
package com.bravavo.game.helper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bravavo.game.GameActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Helper
{
    /**
     * Returns "" when the key is absent, the meta-data bundle is missing or the package lookup
     * fails; Bundle.getString gives null if the key holds a non-string value.
     */
    static public String getMetaData(GameActivity activity, String metaDataKey)
    {
    	String ret = "";
    	try
		{
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		    if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey(metaDataKey) )
		    {
		    	ret = appInfo.metaData.getString(metaDataKey);
		    }
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
    	return ret;
    }
    
    /**
     * Same rules as getMetaData, but reads the meta-data declared on this activity's own component
     * rather than on the application.
     */
    static public String getMetaData_Activity(GameActivity activity, String metaDataKey)
    {
    	String ret = "";
    	try
		{
    		ActivityInfo actInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
    		if (actInfo != null && actInfo.metaData != null && actInfo.metaData.containsKey(metaDataKey) )
    		{
    			ret = actInfo.metaData.getString(metaDataKey);
    		}
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
    	return ret;
    }
    
    static public String getUniqueID(GameActivity activity)
    {
    	WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        String deviceId = wm.getConnectionInfo().getMacAddress();
        
        // Android 6 and later answer the same placeholder MAC on every device.
        if ( deviceId == null || deviceId.equals("") || deviceId.equals("02:00:00:00:00:00") )
        {
        	// Falls back to the telephony ID when the MAC is null, empty or the placeholder value.
        	TelephonyManager TelephonyMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE); 
            deviceId = TelephonyMgr.getDeviceId(); 
        }
        // ANDROID_ID is used only when the value so far is null; an empty telephony ID is kept and
        // hashed.
        if ( deviceId == null )
        {
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        //用md5对获得的手机唯一标识码的散列编码
        MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}   
        md5.update(deviceId.getBytes(), 0, deviceId.length());
        byte[] p_md5Data = md5.digest();   
        
        String szUniqueID = new String();
        for (int i=0; i<p_md5Data.length; i++) 
        {
            int b = (int) p_md5Data[i];
            
            // Masking turns the signed byte into 0..255, so byte -1 becomes 255 ("ff") rather than
            // an int whose hex string is "ffffffff".
            b = (b & 0x000000FF);
            
            // Pads values below 16 to two characters, e.g. 10 gives "0a", so the 16-byte digest
            // always yields 32 characters.
            if (b <= 0xF) 
            	szUniqueID+="0";
            
            szUniqueID+=Integer.toHexString(b);
        }  
        
        return szUniqueID.toUpperCase();
    }
}
