/*
 * Produces a device identifier and a device description for the payment library. getMachineImei
 * returns an id cached in the "device_info" preferences. On a miss it tries getIMEI (the OAID from
 * MiitHelper above Android 9, the telephony IMEI or device id below) and then createUUID, and
 * stores whatever it gets. resetMachineImei blanks the cached id once so the next getMachineImei
 * recomputes it. obtainSystemInfo packs Build fields into a JSON string through the small getters.
 */
package com.android.pay.library;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    private static final String SP_NAME = "device_info";
    private static final String SP_KEY_DEVICE_ID = "device_id";
    private final static String RESET_TAG = "RESET_TAG";
    /**
     * An ANDROID_ID equal to this value is treated the same as an empty one in createUUID, which
     * then falls back to a random UUID.
     */
    private static final String defaultId = "9774d56d682e549c";


    static String getMachineImei(Context context) throws Throwable {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Any non-empty stored id wins, so later calls skip the telephony and OAID lookups; an
        // empty string written by resetMachineImei counts as a miss.
        String deviceId = sp.getString(SP_KEY_DEVICE_ID, null);
        if (!TextUtils.isEmpty(deviceId)) {
            PayUtil.logAways("getMachineImei SDK_INT: " + Build.VERSION.SDK_INT + "    deviceId: " + deviceId);
            return deviceId;
        }

        // getIMEI can throw when READ_PHONE_STATE is not granted on Android 6 to 9; the exception
        // leaves this method before anything is stored, so the next call tries the lookup again.
        deviceId = getIMEI(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = createUUID(context);
        }
        sp.edit().putString(SP_KEY_DEVICE_ID, deviceId).apply();
        PayUtil.logAways("getMachineImei SDK_INT: " + Build.VERSION.SDK_INT + "    deviceId: " + deviceId);
        return deviceId;
    }


    static void resetMachineImei(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean isReset = sp.getBoolean(RESET_TAG, false);
        // RESET_TAG makes the reset happen at most once per preferences file; later calls do
        // nothing even if a new id was stored in the meantime.
        if (!isReset) {
            sp.edit().putString(SP_KEY_DEVICE_ID, "").apply();
            sp.edit().putBoolean(RESET_TAG, true).apply();
            PayUtil.logAways("resetMachineImei");
        }
    }

    private static String getIMEI(Context context) throws Throwable {
        String deviceId;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Above Android 9 no telephony id is read. The OAID may be null or empty when MiitHelper
        // has no result yet or reports no support, and the caller's isEmpty check then falls back
        // to createUUID.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            deviceId = MiitHelper.getOaid();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == context.getPackageManager()
                    .checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0+
                    deviceId = tm.getImei();
                } else {
                    deviceId = tm.getDeviceId();
                }
                PayUtil.logAways("getIMEI:" + deviceId);
            } else {
                // The toast is shown before throwing so the user sees why the id lookup failed.
                Throwable t = new Throwable("Must get permission.READ_PHONE_STATE!!");
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                throw t;
            }
        } else {//6.0-
            deviceId = tm.getDeviceId();
            PayUtil.logAways("getIMEI:" + deviceId);
        }
        return deviceId;
    }

    private static String createUUID(Context context) {        //如果所有的都获取失败，那就生成一个唯一的吧
        String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId) || deviceId.equals(defaultId)) {
            // Removing the four dashes turns the 36-character UUID string into 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            PayUtil.logAways("UUID: " + deviceId);
        } else {
            PayUtil.logAways("ANDROID_ID: " + deviceId);
        }
        return deviceId;
    }

    static String obtainSystemInfo(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone_brand", getBrand());
            object.put("phone_model", getModel());
            object.put("manufacturer", getManufacturer());
            object.put("system_version_name", getBuildVersion());
            object.put("system_api_version", getBuildLevel());
        } catch (JSONException e) {
            Log.d("alex", "JSONException" + e.getMessage());
            // An empty string, not partial JSON, signals failure to the caller.
            return "";
        }

        return object.toString();
    }


    public static String getBrand() {
        try {
            return Build.BRAND;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        try {
            return Build.MODEL;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        try {
            return Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getBuildVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getBuildLevel() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
