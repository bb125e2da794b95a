package com.android.pay.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends Activity {
    /**
     * The extra key is written by start and read in onCreate, so both must use this same field.
     */
    private static String key_url = "key_url";
    WebView webView;
    /**
     * Holds the Referer for the next tenpay request: it starts as the SDK host and is replaced by
     * each tenpay URL loaded, so a second tenpay hop names the first.
     */
    String referer = "http://sdk1.paysdk.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        initWebView(webView);
        String url = getIntent().getStringExtra(key_url);
        if (!TextUtils.isEmpty(url)) {
            PayUtil.log("loadUrl  " + url);
            // A tenpay URL loads with the Referer header while the WebView is hidden, so that page
            // runs without being shown.
            if (url.contains("https://wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", referer);
                webView.loadUrl(url, extraHeaders);
                referer = url;
                webView.setVisibility(View.GONE);
            } else {
                webView.loadUrl(url);
            }
        } else {
            // A missing or empty URL closes the activity at once.
            finish();
        }
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(key_url, url);
        context.startActivity(intent);
    }

    /**
     * This runs before the first loadUrl in onCreate, so the settings and the link handler apply
     * from the first page.
     */
    private void initWebView(WebView webView) {
        // WebSettings设置以调用各种的选项，如启用javascript。
        WebSettings settings = webView.getSettings();
        //用于设置webview访问文件数据
        settings.setAllowFileAccess(false);
        //启用或禁用JavaScript执行。默认关闭。
        settings.setJavaScriptEnabled(true);
        //设置用于使用屏幕上的放大机制的WebView支持缩放改变，默认为false
        settings.setBuiltInZoomControls(false);
        //用于设置web页面的缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //用于开启或者禁用应用缓存  webView的页面缓存可以正常使用
        settings.setAppCacheEnabled(true);
        //用于开启和禁用dom存储api
        settings.setDomStorageEnabled(true);
        //设置是否使javascript能打开窗口，默认false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 拦截页面跳转：系统链接与支付应用交给外部处理，其余在本页面加载
        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never follows a link on its own and each branch
            // decides where the link goes. Any exception, such as no app being able to handle a
            // tel: link, is swallowed and the current page stays.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String reUrl) {
                //调用系统拨号、邮件等功能
                PayUtil.log("reUrl  " + reUrl);
                try {
                    if (reUrl.startsWith("tel:")) {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(reUrl));
                        startActivity(it);
                    } else if (reUrl.startsWith("mailto:")) {
                        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse(reUrl));
                        startActivity(it);
                    } else if (reUrl.startsWith("weixin://") || reUrl.startsWith("alipays://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(reUrl));
                        startActivity(intent);

                        Intent intent2 = new Intent();
                        intent2.setAction("com.close.activity");
                        sendBroadcast(intent2);

                        PayUtil.log("reUrl  sendBroadcast close activity");
                        finish();
                    } else if (reUrl.contains("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", referer);
                        view.loadUrl(reUrl, extraHeaders);
                        referer = reUrl;
                    } else {
                        // Other URLs load here without extra headers, and referer keeps its last
                        // value.
                        webView.loadUrl(reUrl);
                    }
                } catch (Exception ignore) {
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PayUtil.log("onPageFinished  " + url);
            }
        });
    }

}
