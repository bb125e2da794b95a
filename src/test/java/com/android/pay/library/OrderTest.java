/*
 * Tests order placing. setUp registers a fresh user through the dialog, keeps the stored
 * USER_INFO, and resets toasts so the register flow's toasts do not count. Orders go through
 * PayUtil.setOrderData directly or through InfoActivity's form. A good order toasts and starts
 * PayWayActivity with a PayData extra; bad input, an unknown user, a signed-out state or a stopped
 * server start nothing.
 */
package com.android.pay.library;

import static com.android.pay.library.TestHost.tap;
import static com.android.pay.library.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/** An order placed by the host, and from the sample screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private UserData user;

    @Before
    public void setUp() throws Exception {
        SdkServer server = TestHost.server();
        DataUtil.initSdk(TestHost.hostActivity(), "51");
        DataUtil.logOut();
        TestHost.register(server, TestHost.newMobile(), "pwd");
        // getObject's result is assigned without a cast here, so its return type follows the
        // target variable.
        user = DataUtil.getObject("USER_INFO");
        ShadowToast.reset();
    }

    @Test
    public void setOrderDataOpensThePayDialog() throws Exception {
        PayUtil.setOrderData("1990", "金币", "", "sign");
        Intent intent = TestHost.awaitStarted();
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        PayData payData = (PayData) intent.getSerializableExtra("payData");
        assertEquals(user.uid, payData.uid);
        // The amount string "1990" arrives as 1990.0 fen and is shown as 1990 / 100 = "19.9元".
        assertEquals(1990, payData.amount, 0);
        PayWayActivity payWay = Robolectric.buildActivity(PayWayActivity.class, intent).setup().get();
        assertEquals("金币", ((TextView) payWay.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("19.9元", ((TextView) payWay.findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void setOrderDataSendsNothingWhenSignedOut() throws Exception {
        DataUtil.logOut();
        PayUtil.setOrderData("1990", "金币", "", "sign");
        // Waits about 1.5 s so that a late reply would have had time to show a toast or start an
        // activity.
        TestHost.idleAWhile();
        assertNull(ShadowToast.getLatestToast());
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void infoActivityOrdersForTheSignedInUser() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The form is prefilled with the app id passed to initSdk and the signed-in user's uid.
        assertEquals("51", ((TextView) info.findViewById(R.id.et_app)).getText().toString());
        assertEquals(user.uid, ((TextView) info.findViewById(R.id.et_usr)).getText().toString());
        type(info, R.id.et_amount, "990");
        type(info, R.id.et_goods, "钻石");
        tap(info, R.id.button);
        PayData payData = (PayData) TestHost.awaitStarted().getSerializableExtra("payData");
        assertEquals("钻石", payData.body);
        assertEquals(990, payData.amount, 0);
        assertEquals("51", payData.appid);
    }

    @Test
    public void orderErrorsAreToasted() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        type(info, R.id.et_amount, "990");
        tap(info, R.id.button);
        // The missing-description toast is checked without idling, so this check runs before any
        // request is sent.
        assertEquals("请输入购买物品描述", ShadowToast.getTextOfLatestToast());

        type(info, R.id.et_goods, "钻石");
        type(info, R.id.et_usr, "nobody");
        tap(info, R.id.button);
        // An unknown uid is rejected by the server's reply, so this has to wait for the toast.
        TestHost.idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(TestHost.nextStarted());

        SdkServer.stop();
        try {
            PayUtil.setOrderData("1990", "金币", "", "sign");
            // Toasts are counted from the reset in setUp: the description check, the unknown user,
            // and now the network error make three.
            TestHost.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        } finally {
            // The server is restarted even if the wait fails, so later tests still have one.
            TestHost.server();
        }
        assertEquals(info.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertNull(TestHost.nextStarted());
    }
}
