/*
 * Holds static SDK state and stores user data in the "USER_DATA" SharedPreferences file. initSdk
 * must run first: it keeps the context and app id and opens the preferences file, then starts the
 * device-id and pay-way setup. Strings go through saveUserData/getUserData and are Base64 encoded
 * on write and decoded on read. Whole objects go through saveObject/getObject using Java
 * serialization plus Base64. Until setContext runs, userShared is null: the string helpers return
 * quietly, but saveObject and logOut throw a NullPointerException.
 */
package com.android.pay.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;

public class DataUtil {
    /**
     * The SoftReference can be cleared by the garbage collector, so mCallback.get() may return
     * null even after setCallback.
     */
    static SoftReference<onLoginCallback> mCallback;
    static String APPID = "";
    static final String TOKEN = "TOKEN";
    static final String USER_INFO = "USER_INFO";
    private static String USER_DATA = "USER_DATA";
    static String IMEI = "";
    static String CHANNEL = "";
    static Context mContext;
    private static SharedPreferences userShared;

    public interface onLoginCallback {
        void complete(UserData userData);
    }

    public static void initSdk(Context context,String appId) {
        mContext = context;
        APPID = appId;
        setContext(context);
        PayUtil.logAways("initSdk  version: 20201012");

        DeviceUtil.resetMachineImei(context);
        MiitHelper.getInstance().getDeviceIds(context);
        PayUtil.getPayWays();
    }

    public static void setCallback(onLoginCallback callback) {
        // Each call replaces the previous callback.
        mCallback = new SoftReference<>(callback);
    }

    public static boolean isLogin() {
        // Returns false when the entry is absent or cannot be deserialized, because getObject
        // returns null in both cases.
        return getObject(USER_INFO) != null;
    }

    public static void logOut() {
        // commit writes synchronously and removes every key in the file, strings and serialized
        // objects alike.
        userShared.edit().clear().commit();
    }

    static void setContext(Context context) {
        userShared = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
    }

    static void saveUserData(String key, String value) {
        // An empty key or value is ignored, so an empty string cannot overwrite an earlier value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (userShared == null) {
                return;
            }
            saveString(userShared, key, value);
        }
    }

    static String getUserData(String key) {
        if (!TextUtils.isEmpty(key) && userShared != null) {
            return getString(userShared, key);
        }
        return "";
    }

    static <T> void saveObject(T content, String key) {
        if (content == null) {
            // After this, getObject decodes "" to zero bytes, the ObjectInputStream header read
            // fails, and it returns null.
            userShared.edit().putString(key, "").apply();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // content must implement Serializable; an IOException is ignored, and whatever bytes
            // were written so far are still encoded and stored.
            oos.writeObject(content);
        } catch (IOException ignored) {
        }
        String beanBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        userShared.edit().putString(key, beanBase64).apply();
    }

    static <T> T getObject(String key) {
        try {
            // A missing key defaults to "0". Any failure in Base64 decoding, the stream header or
            // class loading returns null. Because the cast is unchecked, a type mismatch shows up
            // in the caller.
            byte[] base64Bytes = Base64.decode(userShared.getString(key, "0").getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (T) ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static void saveString(SharedPreferences shared, String key, String str) {
        if (shared == null) {
            return;
        }
        String entryStr = encrypt(str);
        // commit is synchronous here, while saveObject uses the asynchronous apply.
        shared.edit().putString(key, entryStr).commit();
    }

    private static String getString(SharedPreferences shared, String key) {
        if (shared == null) {
            return "";
        }
        String entryStr = shared.getString(key, "");
        return decrypt(entryStr);
    }

    private static void saveLong(SharedPreferences shared, String key, long value) {
        if (shared == null) {
            return;
        }
        shared.edit().putLong(key, value).commit();
    }

    /**
     * A missing key and null preferences both return 0, so a stored 0 cannot be told apart from no
     * value.
     */
    private static long getLong(SharedPreferences shared, String key) {
        if (shared == null) {
            return 0;
        }
        return shared.getLong(key, 0);
    }

    // Plain Base64 encoding, not real encryption
    private static String encrypt(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // decrypt below must use the same flag and the same default charset.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    private static String decrypt(String encryStr) {
        if (TextUtils.isEmpty(encryStr)) {
            return "";
        }
        // If the stored text is not valid Base64, Base64.decode throws IllegalArgumentException,
        // which is not caught here.
        return new String(Base64.decode(encryStr.getBytes(), Base64.DEFAULT));
    }
}
