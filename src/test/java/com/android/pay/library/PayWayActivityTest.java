/*
 * Tests PayWayActivity. open starts it from a bare PayData without involving the server, while
 * openWithOrder registers a user and places a real order so that the server knows the orderid.
 * Alipay is expected to finish the screen and send the "com.close.activity" broadcast. WeChat is
 * expected to finish it and open WebActivity on a tenpay URL with a Referer header. An order the
 * server does not know should change nothing.
 */
package com.android.pay.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.SdkServer;

/** Pay by Alipay, by WeChat, close the pay dialog. */
@RunWith(RobolectricTestRunner.class)
public class PayWayActivityTest {

    private PayWayActivity open(PayData payData) {
        PayWayActivity.start(TestHost.hostActivity(), payData);
        // start queues the intent and nextStarted takes it, so each call to open builds a fresh
        // activity.
        return Robolectric.buildActivity(PayWayActivity.class, TestHost.nextStarted()).setup().get();
    }

    private static PayData payData(String orderid) {
        PayData payData = new PayData();
        payData.orderid = orderid;
        payData.body = "金币";
        // 1990 fen is shown as "19.9元".
        payData.amount = 1990;
        return payData;
    }

    /** An order the server knows, placed as the host places it. */
    private PayWayActivity openWithOrder() throws Exception {
        SdkServer server = TestHost.server();
        DataUtil.initSdk(TestHost.hostActivity(), "51");
        DataUtil.logOut();
        TestHost.register(server, TestHost.newMobile(), "pwd");
        PayUtil.setOrderData("1990", "金币", "", "sign");
        return Robolectric.buildActivity(PayWayActivity.class, TestHost.awaitStarted()).setup().get();
    }

    /**
     * Scans every broadcast sent so far, so a single close broadcast anywhere in the test makes
     * this true.
     */
    private static boolean closeBroadcastSent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.close.activity".equals(intent.getAction()));
    }

    @Test
    public void showsTheOrderAndClosesByIconOrBroadcast() {
        PayWayActivity activity = open(payData("1"));
        assertEquals("金币", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("19.9元", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());

        PayWayActivity other = open(payData("2"));
        other.sendBroadcast(new Intent("com.close.activity"));
        // The broadcast reaches the receiver only once the main looper runs; after that the
        // activity is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
    }

    @Test
    public void alipayRunsPayTaskAndSendsTheCloseBroadcast() throws Exception {
        PayWayActivity activity = openWithOrder();
        activity.findViewById(R.id.ll_alipay).performClick();
        // The two waits are separate: finishing does not by itself mean the close broadcast has
        // already been sent.
        TestHost.idleUntil(activity::isFinishing);
        TestHost.idleUntil(PayWayActivityTest::closeBroadcastSent);
    }

    @Test
    public void weixinOpensTheTenpayPageWithTheReferer() throws Exception {
        PayWayActivity activity = openWithOrder();
        // The orderid is read from the activity's own extra so the URL can be matched against the
        // order the server created.
        String orderid = ((PayData) activity.getIntent().getSerializableExtra("payData")).orderid;
        activity.findViewById(R.id.ll_weixin).performClick();
        TestHost.idleUntil(activity::isFinishing);
        Intent intent = TestHost.nextStarted();
        String url = intent.getStringExtra("key_url");
        assertTrue(url, url.startsWith("https://wx.tenpay.com/") && url.contains(orderid));

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The WebView gets the same URL that was passed in key_url, with this host as the Referer.
        assertEquals("http://sdk1.paysdk.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void aReplyWithoutItsKeyLeavesTheDialogOpen() throws Exception {
        // The server is running, but orderid "no-such-order" makes its reply lack the key that
        // both pay paths wait for.
        TestHost.server();
        PayWayActivity activity = open(payData("no-such-order"));
        activity.findViewById(R.id.ll_weixin).performClick();
        activity.findViewById(R.id.ll_alipay).performClick();
        TestHost.idleAWhile();
        // After about 1.5 s of idling, neither tap has closed the screen, started an activity or
        // sent the close broadcast.
        assertFalse(activity.isFinishing());
        assertNull(TestHost.nextStarted());
        assertFalse(closeBroadcastSent());
    }
}
