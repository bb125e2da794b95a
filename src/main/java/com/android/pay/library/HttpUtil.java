/*
 * Holds the server base address, the endpoint paths, the success code and one shared Volley
 * RequestQueue. Callers build a URL as BASE_URL plus a path and compare the response "code" field
 * with OK_STATUS.
 */
package com.android.pay.library;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HttpUtil {
    static final int OK_STATUS = 0;//请求成功
    private static RequestQueue requestQueue = null;

    static final String BASE_URL = "https://sdk1.pay.example";
    static final String PAY = "/index/pay";//手机取支付二维码
    static final String PAY_WAYS = "/index/payways";//支付列表及地址
    static final String PAY_ALIYA = "/alipay";//手机获取支付宝二维码
    static final String PAY_WEIXIN = "/index/wxpays";//手机获取微信二维码
    static final String REGISTER_CODE = "/index/regcode";//手机注册获取验证码
    static final String REGISTER = "/index/reg";//手机号进行注册
    static final String LOGIN = "/index/login";//手机登录
    static final String PWD_CODE = "/index/getmcode";//手机取找回密码验证码
    static final String PWD_MODIFY = "/index/editpassword";//手机重设密码

    static RequestQueue getVolley(Context context) {
        if (requestQueue == null) {
            synchronized (HttpUtil.class) {
                if (requestQueue == null) {
                    // Using the application context keeps the process-wide queue from holding on
                    // to whichever Activity first asked for it.
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }
}
