package com.android.pay.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** The host side of the tests: the server stand-in, waiting for Volley's replies, the user's taps. */
final class TestHost {
    private static int nextMobile = 1;

    static String newMobile() {
        return "139" + String.format("%08d", nextMobile++);
    }

    static SdkServer server() throws Exception {
        return SdkServer.start();
    }

    /** The host app's screen, the context it hands to the SDK. */
    static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idleUntilToast() throws InterruptedException {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
    }

    /** Runs the main looper for a while, for checks that nothing comes. */
    static void idleAWhile() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The activity intent the code started last, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the code to start an activity, and takes its intent. */
    static Intent awaitStarted() throws InterruptedException {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** PayUtil.login() as the host calls it, and the dialog it starts. */
    static ActivityController<PayDialogActivity> openDialog() {
        PayUtil.login();
        return Robolectric.buildActivity(PayDialogActivity.class, nextStarted()).setup();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Types the phone, taps get code, sees the countdown start; returns the code the stand-in sent. */
    static String getCode(SdkServer server, Activity dialog, String mobile) throws InterruptedException {
        type(dialog, R.id.et_phone, mobile);
        tap(dialog, R.id.tv_code);
        idleUntil(() -> server.codeFor(mobile) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView button = dialog.findViewById(R.id.tv_code);
        assertEquals("60s", button.getText().toString());
        assertFalse(button.isEnabled());
        return server.codeFor(mobile);
    }

    /** Registers through the dialog, which signs the user in and closes. */
    static PayDialogActivity register(SdkServer server, String mobile, String pwd) throws InterruptedException {
        PayDialogActivity dialog = openDialog().get();
        tap(dialog, R.id.rb_register);
        type(dialog, R.id.et_code, getCode(server, dialog, mobile));
        type(dialog, R.id.et_pwd, pwd);
        tap(dialog, R.id.button);
        idleUntil(DataUtil::isLogin);
        return dialog;
    }
}
