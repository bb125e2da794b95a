/*
 * Starts an Alipay payment on a background thread and handles the outcome back on the thread that
 * built this object. The no-argument alipay() builds the order parameter map, appends a signature
 * computed over that map, and passes the string to alipay(String). The worker thread runs
 * PayTask.payV2, then posts the result map to mHandler under SDK_PAY_FLAG. handleMessage wraps the
 * map in PayResult, checks its status and always broadcasts the "com.close.activity" action
 * through the activity.
 */
package com.android.pay.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.android.pay.library.alipay.OrderInfoUtil2_0;
import com.android.pay.library.alipay.PayResult;

import java.util.Map;

public class Alipay {
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    public static final String RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";
    public static final String RSA_PRIVATE = "";
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint({"HandlerLeak"})
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only SDK_PAY_FLAG is handled; the worker thread sends no other code.
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map) msg.obj);
                payResult.getResult();
                // TextUtils.equals accepts nulls, so a missing status just yields false; the
                // broadcast below goes out whether or not the status matched.
                boolean isSuccess = TextUtils.equals(payResult.getResultStatus(), "9000");
                Intent intent = new Intent();
                intent.setAction("com.close.activity");
                mContext.sendBroadcast(intent);
                PayUtil.log("reUrl  sendBroadcast close activity  isSuccess: " + isSuccess);
            }
        }
    };
    private final Activity mContext;

    public Alipay(Activity context) {
        this.mContext = context;
    }

    void alipay() {
        Map params = OrderInfoUtil2_0.buildOrderParamMap(APPID, true);
        // The signature is computed from the same params map that is serialized before it, so the
        // map must not change between the two calls.
        String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "&" + OrderInfoUtil2_0.getSign(params, RSA2_PRIVATE, true);
        alipay(orderInfo);
    }

    void alipay(final String orderString) {
        Runnable payRunnable = new Runnable() {
            public void run() {
                // payV2 blocks until the SDK returns, so it runs here instead of on the handler's
                // thread.
                Map<String, String> result = new PayTask(mContext).payV2(orderString, true);
                Log.i("alipay", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }
}
