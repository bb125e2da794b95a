/*
 * Presents a dialog-styled activity that serves login, registration and password reset from one
 * form, switching modes by changing which views are visible instead of swapping layouts. onClick
 * works out which action the main button runs by testing which views are currently shown, so
 * visibility is the mode state. Each action reads its fields through the getX helpers, posts a
 * JSON request through Volley and, on a success code, stores the returned user record, reports it
 * to the login callback and finishes. The SMS code button runs a one-second countdown on mHandler
 * through mCodeRunnable, which onDestroy cancels. The IMEI and the manifest channel are read into
 * DataUtil at start-up so that later requests can send them.
 */
package com.android.pay.library;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class PayDialogActivity extends Activity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * The trailing spaces separate the class name from the message when TAG is used as a prefix in
     * PayUtil.log calls.
     */
    private static String TAG = PayDialogActivity.class.getSimpleName() + "  ";
    /**
     * Built while the activity is constructed, so it posts to the UI thread and mCodeRunnable can
     * touch views directly.
     */
    private Handler mHandler = new Handler();
    //登录注册
    private RadioGroup mRadioGroup;
    private RadioButton mRbLogin;
    private RadioButton mRbRegister;
    //    请输入手机号码
    private EditText mEtPhone;
    //    请输入密码
    private EditText mEtPwd;
    private View mCutPwd;
    //    忘记密码
    private TextView mTvForget;
    //    登录
    private Button mButton;
    //    验证码
    private View mLlCode;
    private EditText mEtCode;
    private TextView mTvCode;
    private View mCutCode;
    //    已阅读并同意 用户协议
    private View mLlProtocol;
    private CheckBox mCheckBox;
    private TextView mTvProtocol;

    //忘记密码
    private TextView mTvGetPwd;
    private EditText mEtPwd1;
    private View mCutPwd1;

    //验证码倒计时
    private int codeCount;
    /**
     * Each run shows the remaining seconds, decrements and posts itself again after 1000 ms, and
     * at zero hands over to resetCodeButton. Example: getCode sets 60, the first tick one second
     * later shows "60s", and when "1s" is shown the count drops to 0, so the next tick re-enables
     * the button about 61 seconds after the request succeeded.
     */
    private Runnable mCodeRunnable = new Runnable() {
        @Override
        public void run() {
            if (codeCount > 0) {
                mTvCode.setEnabled(false);
                mTvCode.setText(codeCount + "s");
                codeCount--;
                mHandler.postDelayed(this, 1000);
            } else {
                resetCodeButton();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_login_register_forget);
        // Needs setContentView first so that ll_main exists and already has layout params whose
        // width can be overwritten.
        PayUtil.setDialogWidth(this, findViewById(R.id.ll_main));
        // Closing by an outside tap still goes through onDestroy, which reports null to the login
        // callback if no user was stored.
        setFinishOnTouchOutside(true);
        PayUtil.log(TAG + "onCreate " + PayUtil.isScreenOrientationPortrait(this));
        initView();
    }

    private void initView() {
        mRadioGroup = findViewById(R.id.radioGroup);
        mRbLogin = findViewById(R.id.rb_login);
        mRbRegister = findViewById(R.id.rb_register);

        mEtPhone = findViewById(R.id.et_phone);

        mEtPwd = findViewById(R.id.et_pwd);
        mCutPwd = findViewById(R.id.cut_pwd);
        mTvForget = findViewById(R.id.tv_forget);

        mButton = findViewById(R.id.button);

        mLlCode = findViewById(R.id.ll_code);
        mEtCode = findViewById(R.id.et_code);
        mTvCode = findViewById(R.id.tv_code);
        mCutCode = findViewById(R.id.cut_code);

        mLlProtocol = findViewById(R.id.ll_protocol);
        mCheckBox = findViewById(R.id.checkBox);
        mTvProtocol = findViewById(R.id.tv_protocol);

        mTvGetPwd = findViewById(R.id.tv_get_pwd);
        mEtPwd1 = findViewById(R.id.et_pwd1);
        mCutPwd1 = findViewById(R.id.cut_pwd1);

        mTvCode.setOnClickListener(this);
        mTvForget.setOnClickListener(this);
        mTvProtocol.setOnClickListener(this);
        mButton.setOnClickListener(this);

        mRadioGroup.setOnCheckedChangeListener(this);
        // The listener is attached first so this check runs onCheckedChanged and applies the
        // login-mode visibility on start.
        mRadioGroup.check(R.id.rb_login);
        // May ask for the phone-state permission; the answer comes back in
        // onRequestPermissionsResult with request code 1.
        initIMEI();
        initChannelAppid();
        initInput();

    }

    private void initInput() {
        // Prefills the values that getPhone and getPwd saved on an earlier attempt.
        mEtPhone.setText(DataUtil.getUserData("phone"));
        mEtPwd.setText(DataUtil.getUserData("pwd"));
        mCheckBox.setChecked(true);
    }

    private void initChannelAppid() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData is null and the exception lands in the
            // catch below, leaving CHANNEL unchanged.
            DataUtil.CHANNEL =appInfo.metaData.getString("APP_CHANNEL");
            Log.i(TAG,"channel: "+DataUtil.CHANNEL+"  appid: "+ DataUtil.APPID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the requestPermissions call in initIMEI; other request codes are ignored.
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Checks the permission again before reading the device id; if it is still
                // missing, IMEI stays as it was.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    try {
                        DataUtil.IMEI = DeviceUtil.getMachineImei(this);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Log.i("获取imei", "IMEI:" + DataUtil.IMEI);
                }
            }
        }
    }
    private void initIMEI() {

        // Above Android P the id comes from DeviceUtil with no permission request here, and any
        // Throwable is swallowed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                DataUtil.IMEI = DeviceUtil.getMachineImei(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // API 23 to 28 need the runtime permission; if it is not granted yet, IMEI is filled
            // later in the permission callback instead of here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                else {
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    DataUtil.IMEI = tm.getDeviceId();
                    Log.i("imei", "IMEI:" + DataUtil.IMEI);
                }
            } else {
                // Below API 23 the permission is granted at install time, so the id is read
                // directly.
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                DataUtil.IMEI = tm.getDeviceId();
                Log.i("imei", "IMEI:" + DataUtil.IMEI);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //land
            PayUtil.log(TAG + "onConfigurationChanged 当前屏幕为横屏");
        } else {
            PayUtil.log(TAG + "onConfigurationChanged 当前屏幕为竖屏");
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
        PayUtil.log(TAG + "onDestroy");
        // Stops the countdown so that no queued tick runs against the destroyed activity.
        mHandler.removeCallbacks(mCodeRunnable);
        // A successful login or registration stores the user before finish, so null reaches the
        // callback only when the dialog closes without one.
        UserData userData = DataUtil.getObject(DataUtil.USER_INFO);
        if (userData == null)
            notify(null);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The selected tab gets 16sp and the other 12sp. Login shows the forget link and hides the
        // code row, and register does the reverse; onClick later tests exactly these visibilities.
        if (checkedId == R.id.rb_login) {
            mRbLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mRbRegister.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mTvForget.setVisibility(VISIBLE);
            mLlCode.setVisibility(GONE);
            mCutCode.setVisibility(GONE);

        } else if (checkedId == R.id.rb_register) {
            mRbRegister.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mRbLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            mTvForget.setVisibility(GONE);
            mLlCode.setVisibility(VISIBLE);
            mCutCode.setVisibility(VISIBLE);
        }
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so each test below
     * reads the current mode.
     */
    @Override
    public void onClick(View v) {
        if (v == mTvCode) {
            getCode();
        } else if (v == mTvForget) {
            // Enters reset mode by showing the new-password field and the code row and hiding the
            // tabs, the old password and the forget link. The protocol row is made INVISIBLE, so
            // it keeps its space.
            if (!mTvGetPwd.isShown()) {
                mTvGetPwd.setVisibility(VISIBLE);
                mEtPwd1.setVisibility(VISIBLE);
                mCutPwd1.setVisibility(VISIBLE);
                mLlCode.setVisibility(VISIBLE);
                mCutCode.setVisibility(VISIBLE);

                mRadioGroup.setVisibility(GONE);

                mEtPwd.setVisibility(GONE);
                mCutPwd.setVisibility(GONE);
                mTvForget.setVisibility(GONE);
                mButton.setText(R.string.modify_pwd);
                mLlProtocol.setVisibility(View.INVISIBLE);
            }

        } else if (v == mTvProtocol) {

        } else if (v == mButton) {
            // The order of checks matters: the code field is also visible in reset mode, so reset
            // has to be tested before register. The forget link is visible only in login mode.
            if (mTvGetPwd.isShown()) {
                modifyPwd();
            } else if (mTvForget.isShown()) {
                login();
            } else if (mEtCode.isShown()) {
                register();
            }
        }
    }

    private void toPayWay() {
        finish();
    }

    /**
     * Each getter shows its own prompt, so returning at the first empty field shows only one
     * message. On success this only brings back the login layout and does not log the user in.
     */
    private void modifyPwd() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) return;
        String code = getCodeString();
        if (TextUtils.isEmpty(code)) return;
        String pwd = getPwd1();
        if (TextUtils.isEmpty(pwd)) return;
        String url = "https://pay.sdkhost.example/index/editpassword";
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("mobile", phone);
            jobj.put("code", code);
            jobj.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayUtil.log(url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PayUtil.log(response.toString());
                        try {
                            int code = response.getInt("code");
                            String msg = response.getString("msg");
                            // Reset mode can be entered only from the login tab, because the
                            // forget link is hidden in register mode, so restoring exactly the
                            // views changed in onClick returns to login mode.
                            if (code == HttpUtil.OK_STATUS) {
                                mTvGetPwd.setVisibility(GONE);
                                mEtPwd1.setVisibility(GONE);
                                mCutPwd1.setVisibility(GONE);
                                mLlCode.setVisibility(GONE);
                                mCutCode.setVisibility(GONE);

                                mRadioGroup.setVisibility(VISIBLE);
                                mEtPwd.setVisibility(VISIBLE);
                                mCutPwd.setVisibility(VISIBLE);
                                mTvForget.setVisibility(VISIBLE);
                                mButton.setText(R.string.login);
                                mLlProtocol.setVisibility(View.VISIBLE);
                            } else {
                                PayUtil.showToast(PayDialogActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());
                PayUtil.showToast(PayDialogActivity.this, getString(R.string.net_error));
            }
        });
        HttpUtil.getVolley(PayDialogActivity.this).add(jsonRequest);
    }

    /**
     * Also needs the agreement checkbox. If IMEI or CHANNEL is still null, org.json's put removes
     * that key, so the request goes out without it.
     */
    private void login() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) return;
        // Final because the response listener captures it and adds it to the saved user data.
        final String pwd = getPwd();
        if (TextUtils.isEmpty(pwd)) return;
        if (!mCheckBox.isChecked()) {
            PayUtil.showToast(this, getString(R.string.protocol_input));
            return;
        }
        String url = "https://pay.sdkhost.example/index/login";
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("mobile", phone);
            jobj.put("password", pwd);
            jobj.put("appid", DataUtil.APPID);
            jobj.put("channel", DataUtil.CHANNEL);
            jobj.put("imei", DataUtil.IMEI);
            jobj.put("deviceinfo", DeviceUtil.obtainSystemInfo(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayUtil.log(url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PayUtil.log(response.toString());
                        try {
                            int code = response.getInt("code");
                            String msg = response.getString("msg");
                            if (code == HttpUtil.OK_STATUS) {
                                JSONObject data = response.getJSONObject("data");
                                // saveUserData needs a pwd key, so the typed password is added to
                                // the server's data before it is stored.
                                data.put("pwd", pwd);
                                saveUserData(data);
                                toPayWay();

                            } else {
                                PayUtil.showToast(PayDialogActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());
                PayUtil.showToast(PayDialogActivity.this, getString(R.string.net_error));
            }
        });
        HttpUtil.getVolley(PayDialogActivity.this).add(jsonRequest);
    }

    /**
     * Checks phone, password, code and then the checkbox, stopping at the first one that fails.
     */
    private void register() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) return;
        final String pwd = getPwd();
        if (TextUtils.isEmpty(pwd)) return;
        String code = getCodeString();
        if (TextUtils.isEmpty(code)) return;
        if (!mCheckBox.isChecked()) {
            PayUtil.showToast(this, getString(R.string.protocol_input));
            return;
        }
        String url = "https://pay.sdkhost.example/index/reg";
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("mobile", phone);
            jobj.put("appid", DataUtil.APPID);
            jobj.put("code", code);
            jobj.put("password", pwd);
            jobj.put("channel", DataUtil.CHANNEL);
            jobj.put("imei", DataUtil.IMEI);
            jobj.put("deviceinfo", DeviceUtil.obtainSystemInfo(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayUtil.log(url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,
                jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PayUtil.log(response.toString());
                        try {
                            int code = response.getInt("code");
                            String msg = response.getString("msg");
                            if (code == HttpUtil.OK_STATUS) {
                                // Handled the same way as a login success, so a new account is
                                // signed in straight away.
                                JSONObject data = response.getJSONObject("data");
                                data.put("pwd", pwd);
                                saveUserData(data);
                                toPayWay();

                            } else {
                                PayUtil.showToast(PayDialogActivity.this, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());
                PayUtil.showToast(PayDialogActivity.this, getString(R.string.net_error));
            }
        });
        HttpUtil.getVolley(PayDialogActivity.this).add(jsonRequest);
    }

    /**
     * mobile, uid, reg_time and pwd are required, and if any is missing the exception skips both
     * saving and notify. loginip is optional. The record is saved before the callback runs, so
     * onDestroy later finds it and does not report null.
     */
    private void saveUserData(JSONObject data) {
        if (data == null) return;
        try {
            UserData userData = new UserData();
            userData.mobile = data.getString("mobile");
            userData.uid = data.getString("uid");
            userData.reg_time = data.getString("reg_time");
            userData.pwd = data.getString("pwd");
            try {
                userData.loginip = data.getString("loginip");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            DataUtil.saveObject(userData, DataUtil.USER_INFO);
            notify(userData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if either the callback holder or the object it returns is null.
     */
    private void notify(UserData data) {
        if (DataUtil.mCallback != null) {
            DataUtil.onLoginCallback callback = DataUtil.mCallback.get();
            if (callback != null) callback.complete(data);
        }
    }

    /**
     * Shows a prompt on empty input but still returns the text; callers do the emptiness check
     * themselves.
     */
    private String getCodeString() {
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            PayUtil.showToast(this, getString(R.string.input_code));
        }
        return code;
    }

    private String getPwd() {
        String pwd = mEtPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            PayUtil.showToast(this, getString(R.string.input_pwd));
        }
        // Saved even when empty, so the next opening of the dialog prefills whatever was last
        // typed.
        DataUtil.saveUserData("pwd",pwd);
        return pwd;
    }

    private String getPwd1() {
        String pwd = mEtPwd1.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            PayUtil.showToast(this, getString(R.string.input_pwd));
        }
        return pwd;
    }

    /**
     * Reset mode asks the getmcode endpoint and the other modes ask regcode. This request sends
     * PayUtil.getAppId instead of DataUtil.APPID.
     */
    private void getCode() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) return;
        String url;
        if (mTvGetPwd.isShown()) {
            url = "https://pay.sdkhost.example/index/getmcode";
        } else {
            url = "https://pay.sdkhost.example/index/regcode";
        }
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("mobile", phone);
            jobj.put("appid", PayUtil.getAppId());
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
                            if (code == HttpUtil.OK_STATUS) {
                                codeCount = 60;
                                // Removing any queued tick first keeps a repeated success from
                                // running two runnables, which would count down twice as fast.
                                mHandler.removeCallbacks(mCodeRunnable);
                                mHandler.postDelayed(mCodeRunnable, 1000);
                            } else {
                                PayUtil.showToast(PayDialogActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PayUtil.log(error.toString());
                PayUtil.showToast(PayDialogActivity.this, getString(R.string.net_error));
                // Re-enables the button so that the user can ask again after a network error.
                resetCodeButton();
            }
        });
        HttpUtil.getVolley(PayDialogActivity.this).add(jsonRequest);
    }

    /**
     * Stops any pending tick and puts back the idle label, leaving the button ready for a new
     * request.
     */
    private void resetCodeButton() {
        mTvCode.setEnabled(true);
        mTvCode.setText(R.string.get_code);
        codeCount = 0;
        mHandler.removeCallbacks(mCodeRunnable);
    }

    private String getPhone() {
        String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            PayUtil.showToast(this, getString(R.string.input_phone));
        }
        // Saved even when empty, as in getPwd.
        DataUtil.saveUserData("phone",phone);
        return phone;
    }
}
