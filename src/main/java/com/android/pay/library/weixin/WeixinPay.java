package com.android.pay.library.weixin;

import android.app.Activity;

/**
 * WeChat pay of PayWayActivity. The payment itself runs as a WeChat H5 page in WebActivity,
 * so nothing more is called on it.
 */
public class WeixinPay {
    private final Activity mContext;

    public WeixinPay(Activity context) {
        this.mContext = context;
    }
}
