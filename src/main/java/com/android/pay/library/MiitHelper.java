/*
 * Obtains the OAID through MdidSdkHelper and keeps it, the support flag and the last error code in
 * static fields that DeviceUtil reads. getDeviceIds starts the SDK with this instance as listener
 * and maps its return code to the support flag; the identifier itself arrives later in OnSupport.
 * Until then getOaid returns null, because support defaults to true while oaid is unset.
 */
package com.android.pay.library;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private static MiitHelper instance;
    private static String oaid;
    private static boolean isSupportOaid = true; //默认支持oaid
    private static int errorCode;


    public static MiitHelper getInstance() {
        if (instance == null) {
            synchronized (MiitHelper.class) {
                if (instance == null) {
                    instance = new MiitHelper();
                }
            }
        }
        return instance;
    }


    static String getOaid() {
        if (isSupportOaid()) {
            PayUtil.logAways("getOaid: " + oaid);
            return oaid;
        }
        PayUtil.logAways("getOaid  获取失败，ErrorCode: "+ getErrorCode());
        return "";
    }

    static String getErrorCode() {
        return String.valueOf(errorCode);
    }

    static boolean isSupportOaid() {
        return isSupportOaid;
    }

    static void setIsSupportOaid(boolean isSupport) {
        isSupportOaid = isSupport;
    }

    static void setIsSupportOaid(boolean isSupport, int errCode) {
        isSupportOaid = isSupport;
        errorCode = errCode;
    }

    /**
     * 获取设备的oaid
     */
    public void getDeviceIds(Context context) {
        long beforeCall = System.currentTimeMillis();
        // This local code reaches the static errorCode only through setIsSupportOaid; return codes
        // not listed below, such as 0, leave the flags unchanged.
        int errorCode = CallFromReflect(context);
        long afterCall = System.currentTimeMillis();
        // SDK init error codes: mark oaid as unsupported; 1008614 only means the result comes
        // later through OnSupport
        if (errorCode == 1008612) {
            setIsSupportOaid(false, errorCode);
        } else if (errorCode == 1008613) {
            setIsSupportOaid(false, errorCode);
        } else if (errorCode == 1008611) {
            setIsSupportOaid(false, errorCode);
        } else if (errorCode == 1008614) {
            setIsSupportOaid(true, errorCode);
        } else if (errorCode == 1008615) {
            setIsSupportOaid(false, errorCode);
        }
        // The offset is the time in milliseconds the InitSdk call took on this thread.
        PayUtil.logAways("return value: " + errorCode + "  offset:" + (afterCall - beforeCall));
    }

    private int CallFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int DirectCall(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null) {
            return;
        }
        // The flag set here keeps the previous errorCode; a null supplier leaves everything as it
        // was.
        setIsSupportOaid(isSupport);
        String oaid = supplier.getOAID();
        PayUtil.logAways("oaid=" + oaid);
        // An empty OAID is not stored, so an earlier value survives.
        if (TextUtils.isEmpty(oaid)) {
            return;
        }
        MiitHelper.oaid = oaid;
    }
}
