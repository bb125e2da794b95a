/*
 * Exercises the account flows through PayDialogActivity against the running server. setUp
 * re-initialises the SDK, logs out so no earlier sign-in carries over, and installs a callback
 * that records each reported user together with whether isLogin was already true at that moment.
 * The register and signIn helpers drive the dialog and take exactly one recorded result each.
 * Other tests cover pay way fetching, password reset, closing without signing in, input checks,
 * the code button after a network error, and stored values.
 */
package com.android.pay.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.pay.library.TestHost.newMobile;
import static com.android.pay.library.TestHost.openDialog;
import static com.android.pay.library.TestHost.tap;
import static com.android.pay.library.TestHost.type;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/** Set up, sign in, register, reset password, leave, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Entries here and in signedInAtCallback are added together, so the same index refers to the
     * same callback.
     */
    private final List<UserData> completed = new ArrayList<>();
    private final List<Boolean> signedInAtCallback = new ArrayList<>();
    private final DataUtil.onLoginCallback callback = user -> {
        completed.add(user);
        signedInAtCallback.add(DataUtil.isLogin());
    };
    private SdkServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        host = TestHost.hostActivity();
        DataUtil.initSdk(host, "51");
        // Called after initSdk, so the user stored by a previous test is cleared before this test
        // starts.
        DataUtil.logOut();
        DataUtil.setCallback(callback);
    }

    private UserData register(String mobile, String pwd) throws InterruptedException {
        assertTrue(TestHost.register(server, mobile, pwd).isFinishing());
        // Exactly one callback, so registering reports the user once; removing it leaves the list
        // empty for the next helper's check.
        assertEquals(1, completed.size());
        return completed.remove(0);
    }

    private UserData signIn(PayDialogActivity dialog, String mobile, String pwd) throws InterruptedException {
        type(dialog, R.id.et_phone, mobile);
        type(dialog, R.id.et_pwd, pwd);
        tap(dialog, R.id.button);
        // If no callback comes, for instance after a wrong password, this times out after 15 s
        // rather than returning.
        TestHost.idleUntil(() -> !completed.isEmpty());
        assertTrue(dialog.isFinishing());
        return completed.remove(0);
    }

    @Test
    public void initSdkFetchesThePayWays() throws Exception {
        // Cleared first so the wait below only succeeds on a fetch made by this initSdk call, not
        // the one made in setUp.
        PayUtil.mPayWayData = null;
        DataUtil.initSdk(host, "51");
        TestHost.idleUntil(() -> PayUtil.mPayWayData != null);
        // The server lists two pay ways.
        assertEquals(2, PayUtil.mPayWayData.size());
        assertTrue(PayUtil.mPayWayData.toString().contains("payname='alipay'"));
    }

    @Test
    public void registerSignsTheUserIn() throws Exception {
        String mobile = newMobile();
        UserData user = register(mobile, "secret1");
        assertEquals(mobile, user.mobile);
        assertNotNull(user.uid);
        assertEquals("127.0.0.1", user.loginip);
        assertTrue(DataUtil.isLogin());
        // the host may order from its callback: USER_INFO is saved by then
        assertEquals(List.of(true), signedInAtCallback);
    }

    @Test
    public void signInAndOut() throws Exception {
        String mobile = newMobile();
        String uid = register(mobile, "secret2").uid;
        DataUtil.logOut();
        assertFalse(DataUtil.isLogin());

        // Signing in returns the same uid that registration produced, and USER_INFO holds that
        // user.
        UserData user = signIn(openDialog().get(), mobile, "secret2");
        assertEquals(uid, user.uid);
        assertTrue(DataUtil.isLogin());
        assertEquals(uid, ((UserData) DataUtil.getObject("USER_INFO")).uid);

        // A dialog opened after sign-in is prefilled with the saved phone and password.
        PayDialogActivity again = openDialog().get();
        assertEquals(mobile, ((TextView) again.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("secret2", ((TextView) again.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        String mobile = newMobile();
        register(mobile, "old-pwd");
        DataUtil.logOut();

        PayDialogActivity dialog = openDialog().get();
        // tv_forget switches the dialog to reset mode, which shows tv_get_pwd.
        tap(dialog, R.id.tv_forget);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_get_pwd).getVisibility());
        type(dialog, R.id.et_code, TestHost.getCode(server, dialog, mobile));
        type(dialog, R.id.et_pwd1, "new-pwd");
        tap(dialog, R.id.button);
        // The reset is done once tv_forget is visible again; by then the dialog is back in login
        // mode with the login label on its button.
        TestHost.idleUntil(() -> dialog.findViewById(R.id.tv_forget).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_get_pwd).getVisibility());
        assertEquals(dialog.getString(R.string.login), ((TextView) dialog.findViewById(R.id.button)).getText());

        type(dialog, R.id.et_pwd, "old-pwd");
        tap(dialog, R.id.button);
        // The old password is now refused with a toast and no callback, so isLogin stays false.
        TestHost.idleUntilToast();
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(DataUtil.isLogin());
        assertEquals(mobile, signIn(dialog, mobile, "new-pwd").mobile);
    }

    @Test
    public void closingWithoutSigningInReportsNull() {
        // Taking the dialog through destroy without signing in gives exactly one callback, with a
        // null user.
        openDialog().pause().stop().destroy();
        assertEquals(1, completed.size());
        assertNull(completed.get(0));
    }

    @Test
    public void inputErrorsAreToastedAndNothingIsSent() {
        PayDialogActivity dialog = openDialog().get();
        // The checks run in this order, and each one is reached by filling in what the previous
        // one complained about: phone, then password, then the protocol checkbox, then, in
        // register mode, the SMS code.
        tap(dialog, R.id.button);
        assertEquals(dialog.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.et_phone, "13900000000");
        tap(dialog, R.id.button);
        assertEquals(dialog.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.et_pwd, "pwd");
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(false);
        tap(dialog, R.id.button);
        assertEquals(dialog.getString(R.string.protocol_input), ShadowToast.getTextOfLatestToast());

        tap(dialog, R.id.rb_register);
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        tap(dialog, R.id.button);
        assertEquals(dialog.getString(R.string.input_code), ShadowToast.getTextOfLatestToast());
        // None of these taps got past its check, so the dialog is still open.
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void codeButtonResetsOnNetworkError() throws Exception {
        PayDialogActivity dialog = openDialog().get();
        tap(dialog, R.id.rb_register);
        type(dialog, R.id.et_phone, newMobile());
        // With the server stopped, the code request fails; the finally block restarts it so later
        // tests have a server.
        SdkServer.stop();
        try {
            tap(dialog, R.id.tv_code);
            TestHost.idleUntilToast();
        } finally {
            server = TestHost.server();
        }
        assertEquals(dialog.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        TextView button = dialog.findViewById(R.id.tv_code);
        // After the failure the code button is enabled again and shows its initial text, not a
        // countdown.
        assertTrue(button.isEnabled());
        assertEquals(dialog.getString(R.string.get_code), button.getText().toString());
    }

    @Test
    public void storedValuesRoundTrip() {
        DataUtil.saveUserData("phone", "13900000000");
        // Saving an empty string leaves the earlier value, as the assertion on the next line
        // shows.
        DataUtil.saveUserData("phone", "");
        assertEquals("13900000000", DataUtil.getUserData("phone"));

        UserData user = new UserData();
        user.uid = "7";
        DataUtil.saveObject(user, "USER_INFO");
        assertEquals("7", ((UserData) DataUtil.getObject("USER_INFO")).uid);

        // logOut empties the saved phone to "" and removes USER_INFO, so it reads back as null.
        DataUtil.logOut();
        assertEquals("", DataUtil.getUserData("phone"));
        assertNull(DataUtil.getObject("USER_INFO"));
    }
}
