// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no registry serves here: only the
// members MiitHelper calls. It answers as a device with no OAID provider.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** The SDK's code for a device it does not support. */
    static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** No provider: the listener is never called and the failure code is returned. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
