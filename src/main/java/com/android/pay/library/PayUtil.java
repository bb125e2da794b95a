/*
 * Static helpers for the payment library: loading the payment-method list into mPayWayData,
 * opening the login dialog, and submitting an order whose result opens the pay-way screen, along
 * with toast, logging and dialog-sizing utilities. The network calls go through HttpUtil's Volley
 * queue, and several use DataUtil.mContext, which therefore has to be set before getPayWays, login
 * or setOrderData run. Replies are read as code, msg and data, with HttpUtil.OK_STATUS meaning
 * success.
 */
package com.android.pay.library;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class PayUtil {
    private static final String TAG = "PayUtil";
    static final String KEY_NAME="name";
    static final String KEY_AMOUNT="amount";

    /**
     * Null until getPayWays first gets a success reply; each later success replaces the whole
     * list.
     */
    public static List<PayWayData> mPayWayData;
    static void getPayWays() {
        String url = "https://pay.sdkhost.example/index/payways";
        PayUtil.log(url);
        // A null body makes Volley's JsonObjectRequest send a GET; failures are only logged,
        // leaving mPayWayData as it was.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PayUtil.log(response.toString());
                        try {
                            int code = response.getInt("code");
                            String msg = response.getString("msg");
                            if (code == HttpUtil.OK_STATUS) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                PayUtil.savePayWayData(jsonArray);
                                PayUtil.log(jsonArray.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());

            }
        });
        HttpUtil.getVolley(DataUtil.mContext).add(jsonRequest);



    }

    /**
     * The new list is assigned before parsing, so if an entry lacks a key the loop stops and the
     * entries parsed so far stay visible.
     */
    private static void savePayWayData(JSONArray jsonArray) {
        mPayWayData = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                PayWayData payWayData=new PayWayData();
                JSONObject payObj = (JSONObject) jsonArray.get(i);
                payWayData.setPayname(payObj.getString("payname"));
                payWayData.setAppid(payObj.getString("appid"));
                payWayData.setMch_id(payObj.getString("mch_id"));
                payWayData.setAppkey(payObj.getString("appkey"));
                payWayData.setPublic_key(payObj.getString("public_key"));
                payWayData.setPrivate_key(payObj.getString("private_key"));

                mPayWayData.add(payWayData);
            }
            PayUtil.log(mPayWayData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 调用登录界面
     */
    public static void login() {
        // NEW_TASK is needed because DataUtil.mContext may not be an Activity. The log line below
        // runs right after launch, so it shows the record stored before this dialog finishes.
        Intent intent = new Intent(DataUtil.mContext,PayDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DataUtil.mContext.startActivity(intent);
        PayUtil.log("userData: "+ DataUtil.getObject(DataUtil.USER_INFO));
    }

    /**
     * Always writes to Logcat under the PayUtil tag, unlike log, whose body is empty.
     */
    public static void logAways(String str) {
        Log.i(TAG, str);
    }
    public static void log(String str) {
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the dialog to 520/700 of the screen width in portrait and of the height in landscape.
     * Example: 1080 px wide in portrait gives 1080*520/700 = 802 px after integer division.
     * Multiplying first keeps the precision.
     */
    static void setDialogWidth(Context context, View view) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (isScreenOrientationPortrait(context)) {
            view.getLayoutParams().width = displayMetrics.widthPixels * 520 / 700;
        } else {
            view.getLayoutParams().width = displayMetrics.heightPixels * 520 / 700;
        }
    }

    static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The app id that getCode sends, separate from DataUtil.APPID, which the other requests use.
     */
    static String getAppId() {
        return "51";
    }

    /**
     * 提交定单
     */
    public static void setOrderData(String amount, String body, String attach, String sign) {
        // Does nothing without a stored user. An empty attach is replaced with fixed text before
        // sending.
        UserData userData = DataUtil.getObject(DataUtil.USER_INFO);
        if (userData == null)return;
        String url = "https://pay.sdkhost.example/index/pay";
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("uid", userData.uid);
            jobj.put("appid", DataUtil.APPID);
            jobj.put("amount", amount);
            jobj.put("body", body);
            jobj.put("attach", TextUtils.isEmpty(attach) ? "附近信息" : attach);
            jobj.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PayUtil.log(url + jobj);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PayUtil.log(response.toString());
                        try {
                            int code = response.getInt("code");
                            String msg = response.getString("msg");
                            // The server message is shown whether or not the code is a success.
                            showToast(DataUtil.mContext, msg);
                            if (code == HttpUtil.OK_STATUS) {
                                // Any missing field in data ends in the catch, and the pay-way
                                // screen is not opened.
                                JSONObject data = response.getJSONObject("data");
                                PayData payData=new PayData();
                                payData.orderid=data.getString("orderid");
                                payData.amount=data.getDouble("amount");
                                payData.appid=data.getString("appid");
                                payData.uid=data.getString("uid");
                                payData.body=data.getString("body");
                                payData.paytime=data.getString("paytime");

                                PayWayActivity.start(DataUtil.mContext,payData);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());
                showToast(DataUtil.mContext, DataUtil.mContext.getString(R.string.net_error));
            }
        });
        HttpUtil.getVolley(DataUtil.mContext).add(jsonRequest);
    }


}
