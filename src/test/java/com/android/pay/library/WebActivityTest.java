/*
 * Tests WebActivity's link handling by calling its WebViewClient directly. Wallet schemes open a
 * VIEW intent and close the page, and the weixin link also closes an open PayWayActivity. tel
 * opens a VIEW intent and mailto a SENDTO intent while the page stays open. Any other URL is
 * loaded in the same WebView, and an empty start URL finishes the activity as it is created.
 */
package com.android.pay.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** WebActivity hands wallet, phone and mail links on and loads the rest itself. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static WebActivity open(String url) {
        // As in the other tests, start queues the intent and nextStarted takes it for building the
        // activity.
        WebActivity.start(TestHost.hostActivity(), url);
        return Robolectric.buildActivity(WebActivity.class, TestHost.nextStarted()).setup().get();
    }

    private static WebView webView(WebActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static void follow(WebActivity activity, String url) {
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        // Calls the installed client without loading anything; true means WebActivity handled the
        // URL itself rather than leaving it to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), url));
    }

    @Test
    public void walletLinksGoToTheWalletAndCloseThePayScreens() {
        PayData payData = new PayData();
        PayWayActivity.start(TestHost.hostActivity(), payData);
        // A PayWayActivity is kept open here so the test can see the wallet link close it too.
        PayWayActivity payWay = Robolectric.buildActivity(PayWayActivity.class, TestHost.nextStarted()).setup().get();
        WebActivity web = open("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1");

        follow(web, "weixin://wap/pay?prepayid=wx1");
        Intent wallet = TestHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", wallet.getDataString());
        // The web page and the pay screen are only both finishing once the main looper has run.
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
        assertTrue(payWay.isFinishing());

        WebActivity again = open("https://wx.tenpay.com/a");
        follow(again, "alipays://platformapi/startapp");
        assertEquals("alipays://platformapi/startapp", TestHost.nextStarted().getDataString());
        // The alipays link finishes the page with no idle needed, and no PayWayActivity is open
        // this time.
        assertTrue(again.isFinishing());
    }

    @Test
    public void phoneAndMailLinksGoToTheirApps() {
        WebActivity web = open("https://sdk1.paysdk.example/help");
        follow(web, "tel:10086");
        Intent dial = TestHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        follow(web, "mailto:help@sdk1.paysdk.example");
        Intent mail = TestHost.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Phone and mail links leave the page open.
        assertFalse(web.isFinishing());
    }

    @Test
    public void otherLinksLoadInThePageAndTenpayKeepsTheReferer() {
        WebActivity web = open("https://wx.tenpay.com/first");
        // An ordinary https link is loaded into the same WebView.
        follow(web, "https://sdk1.paysdk.example/next");
        assertEquals("https://sdk1.paysdk.example/next", shadowOf(webView(web)).getLastLoadedUrl());

        follow(web, "https://wx.tenpay.com/second");
        assertEquals("https://wx.tenpay.com/second", shadowOf(webView(web)).getLastLoadedUrl());
        // The Referer is the URL the activity was opened with, not the page loaded just before it,
        // which here was /next.
        assertEquals("https://wx.tenpay.com/first",
                shadowOf(webView(web)).getLastAdditionalHttpHeaders().get("Referer"));
        // Loading ordinary links sends no broadcasts at all, so nothing else is closed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void anEmptyUrlClosesThePage() {
        // An empty URL makes the activity finish during setup.
        assertTrue(open("").isFinishing());
    }
}
