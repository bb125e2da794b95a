/*
 * Shows a dialog-style payment chooser for one PayData order, which start passes in as an Intent
 * extra. Tapping a method posts the order's id, body and amount as JSON to a server. For one
 * method the reply yields a page URL that opens in WebActivity, and for the other it yields an
 * order string handed to Alipay; after either, the dialog finishes. A broadcast receiver
 * registered in onCreate and removed in onDestroy lets WebActivity close the dialog once a payment
 * app takes over.
 */
package com.android.pay.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pay.library.weixin.WeixinPay;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWayActivity extends Activity implements View.OnClickListener {
    private static String TAG = PayWayActivity.class.getSimpleName() + "  ";

    private View mLlAlipay, mLlWeixin, mIvClose;
    private TextView mTvAmount, mTvName;

    private Context mContext;
    private WeixinPay mWeixinPay;
    private Alipay mAlipay;

    /**
     * onCreate reads the order back from the "payData" extra that this method adds, so the
     * activity expects to be opened this way; later code still copes with a null payData by
     * sending fixed default values.
     */
    public static void start(Context context, PayData payData) {
        Intent intent = new Intent(context, PayWayActivity.class);
        intent.putExtra("payData", payData);
        context.startActivity(intent);
    }

    private PayData payData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_way);
        PayUtil.log(TAG + "onCreate");
        PayUtil.setDialogWidth(this, findViewById(R.id.ll_main));
        // Touches outside the dialog are ignored, so it closes only through the close icon, a
        // successful server reply or the close broadcast.
        setFinishOnTouchOutside(false);
        payData = (PayData) getIntent().getExtras().get("payData");
        PayUtil.log("onCreate" + payData);
        mContext = this;
        mAlipay = new Alipay(this);
        mWeixinPay = new WeixinPay(this);
        initView();

        // Listens for the "com.close.activity" action, which WebActivity sends after handing a URL
        // to a payment app; this registration must stay paired with the unregister in onDestroy.
        closeReceiver = new CloseActivityReceiver();
        IntentFilter intentFilter = new IntentFilter("com.close.activity");
        registerReceiver(closeReceiver, intentFilter);
    }

    private void initView() {
        mLlAlipay = findViewById(R.id.ll_alipay);
        mLlWeixin = findViewById(R.id.ll_weixin);
        mTvAmount = findViewById(R.id.tv_amount);
        mTvName = findViewById(R.id.tv_name);
        mIvClose = findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(this);
        mLlAlipay.setOnClickListener(this);
        mLlWeixin.setOnClickListener(this);
        mTvName.setOnClickListener(this);
        if (payData != null) {
            mTvName.setText(payData.body);
            // The amount is held in hundredths: 1999 shows as 19.99 followed by the currency
            // string.
            mTvAmount.setText(payData.amount / 100.00 + getString(R.string.yuan));
        }
    }

    CloseActivityReceiver closeReceiver;

    public class CloseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PayUtil.log(TAG + "CloseActivityReceiver  finish");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PayUtil.log(TAG + "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PayUtil.log(TAG + "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate; these are its only register and unregister
        // points, which keeps them balanced.
        unregisterReceiver(closeReceiver);
        PayUtil.log(TAG + "onDestroy");
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in initView, so these branches match
        // only those exact views.
        if (v == mLlAlipay) {
            alipayService();
        } else if (v == mLlWeixin) {
            weixinService();
        } else if (v == mIvClose) {
            finish();
        } else if (v == mTvName) {

        }
    }

    /**
     * Requests a WeChat payment page. The reply must hold "mweb_url", which is opened in
     * WebActivity. If the key is missing, the network error toast shows and the dialog stays open.
     */
    private void weixinService() {
        String url = "https://sdk1.paysdk.example/index/wxpays";

        JSONObject jsonObject = new JSONObject();
        try {
            // With no payData, fixed defaults are sent instead: orderid "orderid", a fixed body
            // text, and amount "1" as a string rather than a number.
            jsonObject.put("orderid", payData == null ? "orderid" : payData.orderid);
            jsonObject.put("body", payData == null ? "物品描述" : payData.body);
            jsonObject.put("amount", payData == null ? "1" : Double.valueOf(payData.amount));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PayUtil.log(url + jsonObject);
        // Volley sends this as a POST because a JSON body is given, and it delivers both callbacks
        // on the main thread, so they can touch the activity directly.
        JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PayUtil.log(response.toString());
                try {
                    String mweb_url = response.getString("mweb_url");
                    WebActivity.start(mContext,mweb_url);

                    // Finishing after starting WebActivity takes the chooser off the back stack,
                    // so leaving the page does not bring the dialog back.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    PayUtil.showToast(PayWayActivity.this, getString(R.string.net_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());
                // A transport or HTTP error only shows a toast, and the dialog stays open so the
                // user can choose again.
                PayUtil.showToast(PayWayActivity.this, getString(R.string.net_error));
            }
        });
        HttpUtil.getVolley(this).add(request);
    }

    /**
     * Builds the same request body as weixinService but sends it to another endpoint. The reply
     * must carry "orderString", which goes to mAlipay before the dialog finishes; if the key is
     * missing, the network error toast shows and the dialog stays open.
     */
    private void alipayService() {
        String url = "https://sdk1.paysdk.example/alipay";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderid", payData == null ? "orderid" : payData.orderid);
            jsonObject.put("body", payData == null ? "物品描述" : payData.body);
            jsonObject.put("amount", payData == null ? "1" : Double.valueOf(payData.amount));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PayUtil.log(url + jsonObject);
        JsonObjectRequest request = new JsonObjectRequest(url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PayUtil.log(response.toString());
                try {
                    String orderString = response.getString("orderString");
                    mAlipay.alipay(orderString);

                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    PayUtil.showToast(PayWayActivity.this, getString(R.string.net_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());
                PayUtil.showToast(PayWayActivity.this, getString(R.string.net_error));
            }
        });
        HttpUtil.getVolley(this).add(request);
    }
}
