/*
 * Builds the JSON description of the device as two nested objects, "HARDWARE" and "OTHER".
 * getPhoneDefaultInfo fills in what Build and the default Locale give, with Network_Type set to
 * "unknown". getPhoneInfo starts from that object and then adds or overwrites screen size, total
 * memory, the network's country, the network type and the app version, using the activity. Both
 * methods catch every exception and return null, so a caller gets either a complete object or
 * nothing.
 */
package com.miraro.chatbot.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The device description sent with the login ("gameInfo") and with each event log:
 * {"HARDWARE":{Device_Model, Device_Brand, Screen_Size, Total_Memory}, "OTHER":{Country_Code,
 * Network_Type, OS_Version, yearClass, Language, App_Version}}.
 */
public class DeviceUtils {

    /**
     * If getPhoneDefaultInfo returned null, the getJSONObject call throws, and the catch turns
     * that into a null result as well. The locale's Country_Code is replaced only when the
     * telephony service reports a non-empty network country. For example, "fr" becomes "FR"
     * through the root-locale upper-casing.
     */
    public static JSONObject getPhoneInfo(Activity activity) {
        try {
            JSONObject info = getPhoneDefaultInfo();
            JSONObject hardware = info.getJSONObject("HARDWARE");
            JSONObject other = info.getJSONObject("OTHER");
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Stored as "width x height" in pixels as the display metrics give them now, for
            // example "1080x2340".
            hardware.put("Screen_Size", metrics.widthPixels + "x" + metrics.heightPixels);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
            // totalMem is a byte count, put as a long.
            hardware.put("Total_Memory", memory.totalMem);
            TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null && !CommonUtils.isEmpty(telephony.getNetworkCountryIso())) {
                other.put("Country_Code", telephony.getNetworkCountryIso().toUpperCase(Locale.ROOT));
            }
            // "none" whenever no network is connected, so DeviceLocalInfoService is asked for a
            // type only while one is connected.
            other.put("Network_Type", new NetworkServiceManager(activity).isNetworkAvailable()
                    ? DeviceLocalInfoService.getInstance().getNetworkType() : "none");
            // A failed package lookup lands in the catch and makes the whole result null, not a
            // partial object.
            other.put("App_Version", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * What is known without an activity.
     */
    public static JSONObject getPhoneDefaultInfo() {
        // Country_Code here comes from the default locale and can be an empty string. yearClass is
        // the API level as text, for example "30". Language is Locale.toString(), for example
        // "en_US".
        try {
            JSONObject hardware = new JSONObject();
            hardware.put("Device_Model", Build.MODEL);
            hardware.put("Device_Brand", Build.BRAND);
            JSONObject other = new JSONObject();
            other.put("Country_Code", Locale.getDefault().getCountry());
            other.put("Network_Type", "unknown");
            other.put("OS_Version", "Android " + Build.VERSION.RELEASE);
            other.put("yearClass", Integer.toString(Build.VERSION.SDK_INT));
            other.put("Language", Locale.getDefault().toString());
            JSONObject info = new JSONObject();
            info.put("HARDWARE", hardware);
            info.put("OTHER", other);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
