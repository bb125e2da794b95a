/*
 * Tests DeviceUtil's machine id, which is stored in the "device_info" preferences under
 * "device_id", and its system info JSON.
 */
package com.android.pay.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the MSA stand-in answers as a device with no OAID provider
        MiitHelper.getInstance().getDeviceIds(context);
    }

    /**
     * Reads the stored id directly, bypassing DeviceUtil, so the tests can see what a reset wrote.
     */
    private String storedId() {
        return context.getSharedPreferences("device_info", 0).getString("device_id", null);
    }

    @Test
    public void machineIdIsStoredReusedAndResetOnlyOnce() throws Throwable {
        String id = DeviceUtil.getMachineImei(context);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        // A second call returns the stored id instead of making a new one.
        assertEquals(id, DeviceUtil.getMachineImei(context));

        // The first reset blanks the stored id, so the next call generates a different one. The
        // second reset leaves that new id in place.
        DeviceUtil.resetMachineImei(context);
        assertEquals("", storedId());
        String next = DeviceUtil.getMachineImei(context);
        assertNotEquals(id, next);
        DeviceUtil.resetMachineImei(context);
        assertEquals(next, storedId());
    }

    @Test
    public void androidIdIsTakenUnlessItIsTheKnownDefault() throws Throwable {
        // With ANDROID_ID set to the value the test name calls the known default, a generated
        // 32-hex id is used instead.
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertTrue(DeviceUtil.getMachineImei(context).matches("[0-9a-f]{32}"));

        // The stored id is cleared first, or the cached value would be returned instead of the new
        // ANDROID_ID.
        context.getSharedPreferences("device_info", 0).edit().clear().commit();
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6789");
        assertEquals("0a1b2c3d4e5f6789", DeviceUtil.getMachineImei(context));
    }

    @Test
    public void systemInfoHasTheFiveKeys() throws Exception {
        JSONObject info = new JSONObject(DeviceUtil.obtainSystemInfo(context));
        // Exactly five keys: the API version, read as an int, plus the four string keys checked
        // below.
        assertEquals(5, info.length());
        assertEquals(35, info.getInt("system_api_version"));
        for (String key : new String[]{"phone_brand", "phone_model", "manufacturer", "system_version_name"}) {
            assertTrue(key, info.has(key));
        }
    }
}
