/*
 * A test screen that collects order fields, posts them as JSON to the pay endpoint through the
 * shared Volley queue, and on success opens PayWayActivity with the returned order. onCreate binds
 * the fields and pre-fills them through setData. Each button click runs testApi, which validates
 * the input, sends the request and handles the reply asynchronously in the listener callbacks.
 */
package com.android.pay.library;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Activity implements View.OnClickListener {

    private EditText mEtUserId;
    private EditText mEtAppId;
    private EditText mEtAmount;
    private EditText mEtGoods;
    private EditText mEtAppend;
    private EditText mEtSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        mEtUserId = findViewById(R.id.et_usr);
        mEtAppId = findViewById(R.id.et_app);
        mEtAmount = findViewById(R.id.et_amount);
        mEtGoods = findViewById(R.id.et_goods);
        mEtAppend = findViewById(R.id.et_append);
        mEtSign = findViewById(R.id.et_sign);
        findViewById(R.id.button).setOnClickListener(this);
        setData();
    }

    /**
     * The app id always comes from PayUtil; the user id is filled only when a UserData object is
     * cached under DataUtil.USER_INFO, otherwise the field stays as laid out.
     */
    private void setData(){
        mEtAppId.setText(PayUtil.getAppId());
        UserData userData = DataUtil.getObject(DataUtil.USER_INFO);
        if(userData == null){return;}
        mEtUserId.setText(userData.uid);
    }

    @Override
    public void onClick(View v) {
        testApi();
    }

    /**
     * 模拟业务，去后台获取订单
     */
    private void testApi() {
        // Checks stop at the first empty required field (user id, app id, amount, goods
        // description) with a toast, so at most one message is shown per click.
        String uid = mEtUserId.getText().toString();
        if(TextUtils.isEmpty(uid)){
            PayUtil.showToast(this,"请输入用户id");
            return;
        }
        String appid = mEtAppId.getText().toString();
        if(TextUtils.isEmpty(appid)){
            PayUtil.showToast(this,"请输入应用id");
            return;
        }
        String amount = mEtAmount.getText().toString();
        if(TextUtils.isEmpty(amount)){
            PayUtil.showToast(this,"请输入金额[分]");
            return;
        }
        String body = mEtGoods.getText().toString();
        if(TextUtils.isEmpty(body)){
            PayUtil.showToast(this,"请输入购买物品描述");
            return;
        }
        // Attach and sign are optional: when left empty they are replaced by fixed placeholder
        // text rather than left out of the request.
        String attach = mEtAppend.getText().toString();
        if(TextUtils.isEmpty(attach)){
            attach = "附近信息";
        }
        String sign = mEtSign.getText().toString();
        if(TextUtils.isEmpty(sign)){
            sign = "sign";
        }
        JSONObject data = new JSONObject();
        try {
            data.put("uid",uid);
            data.put("appid",appid);
            // The amount is sent as the string typed, unparsed; the reply's amount is later read
            // back as a double.
            data.put("amount",amount);
            data.put("body",body);
            data.put("attach",attach);
            data.put("sign",sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayUtil.log(HttpUtil.BASE_URL + HttpUtil.PAY + data);
        JsonObjectRequest objectRequest = new JsonObjectRequest(HttpUtil.BASE_URL + HttpUtil.PAY, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PayUtil.log(response.toString());
                try {
                    int code = response.getInt("code");
                    String msg = response.getString("msg");
                    // Only a code equal to OK_STATUS reads the data object; any other code shows
                    // the server's msg. A missing field in data throws JSONException, which is
                    // only printed, so no screen opens and no toast appears.
                    if (code == HttpUtil.OK_STATUS) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        PayData data = new PayData();
                        data.orderid = jsonObject.getString("orderid");
                        data.amount = jsonObject.getDouble("amount");
                        data.appid = jsonObject.getString("appid");
                        data.uid = jsonObject.getString("uid");
                        data.body = jsonObject.getString("body");
                        data.paytime = jsonObject.getString("paytime");
                        PayWayActivity.start(InfoActivity.this, data);
                    } else {
                        PayUtil.showToast(InfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());
                // Network and HTTP failures arrive here instead of in onResponse and show a
                // generic message.
                PayUtil.showToast(InfoActivity.this, getString(R.string.net_error));
            }
        });
        HttpUtil.getVolley(this).add(objectRequest);
    }
}
