package com.android.pay.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayWayActivityTest {

    private PayWayActivity open(String orderid) {
        PayData payData = new PayData();
        payData.orderid = orderid;
        payData.body = "金币";
        payData.amount = 1990;
        PayWayActivity.start(TestHost.hostActivity(), payData);
        Intent intent = TestHost.nextStarted();
        return Robolectric.buildActivity(PayWayActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheOrderAndClosesByIconOrBroadcast() {
        PayWayActivity activity = open("1");
        assertEquals("金币", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("19.9元", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());

        PayWayActivity other = open("2");
        other.sendBroadcast(new Intent("com.close.activity"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
    }
}
