/*
 * Exercises the reporter's ReportUtil on a Robolectric application: argument checks, app and
 * device info, MD5, network type by SIM operator, query joining and permission groups. Each test
 * sets the state it reads through shadows and settings.
 */
package com.fendatro.reporter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fendatro.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkDurationAndNotNull() {
        // The result is in milliseconds: 30 seconds gives 30000, and zero is allowed.
        assertEquals(30_000, ReportUtil.checkDuration("timeout", 30, TimeUnit.SECONDS));
        assertEquals(0, ReportUtil.checkDuration("timeout", 0, TimeUnit.SECONDS));
        assertThrows(IllegalArgumentException.class, () -> ReportUtil.checkDuration("timeout", -1, TimeUnit.SECONDS));
        assertThrows(NullPointerException.class, () -> ReportUtil.checkDuration("timeout", 1, null));
        // 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE of 2,147,483,647, so it is expected
        // to be rejected.
        assertThrows(IllegalArgumentException.class, () -> ReportUtil.checkDuration("timeout", 30, TimeUnit.DAYS));
        // 500 µs is 0 ms after conversion, yet unlike a plain 0 it is expected to be rejected.
        assertThrows(IllegalArgumentException.class, () -> ReportUtil.checkDuration("timeout", 500, TimeUnit.MICROSECONDS));
        // checkNotNull returns its argument itself.
        assertSame(app, ReportUtil.checkNotNull(app));
        assertThrows(NullPointerException.class, () -> ReportUtil.checkNotNull(null));
    }

    @Test
    public void appInfo() {
        Settings.System.putString(app.getContentResolver(), "android_id", "a1");
        TestApp.packageInfo(app).versionName = "2.3.1";
        TestApp.packageInfo(app).versionCode = 7;
        assertEquals("a1", ReportUtil.getAndroid(app));
        assertEquals(7, ReportUtil.getAppVersionCode(app));
        assertEquals("2.3.1", ReportUtil.getAppVersionName(app));
    }

    @Test
    public void deviceIdNeedsThePermissionAndATargetBelowQ() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        app.getApplicationInfo().targetSdkVersion = 28;
        // Without READ_PHONE_STATE the device id is empty.
        assertEquals("", ReportUtil.getDeviceId(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", ReportUtil.getDeviceId(app));
        app.getApplicationInfo().targetSdkVersion = 29;
        // From target 29 it is empty again, even with the permission; the target is read from the
        // context's ApplicationInfo, which is set directly here.
        assertEquals("", ReportUtil.getDeviceId(app));
    }

    @Test
    public void md5() {
        // Lowercase 32-digit hex digests; an empty string still hashes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ReportUtil.getMD5String("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ReportUtil.getMD5String(""));
    }

    @Test
    public void networkType() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi is expected to report 4, whatever the SIM.
        assertEquals(4, ReportUtil.getNetWordType(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On a mobile network the type depends on the SIM operator code. Each pair is a code and
        // its expected type, and the last code is expected to give 0.
        String[][] operators = {{"46007", "3"}, {"46001", "2"}, {"46003", "1"}, {"31026", "0"}};
        for (String[] operator : operators) {
            shadowOf(tm).setSimOperator(operator[0]);
            // The operator code doubles as the failure message.
            assertEquals(operator[0], Integer.parseInt(operator[1]), ReportUtil.getNetWordType(app));
        }
        assertTrue(ReportUtil.isNetWorkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ReportUtil.isNetWorkAvailable(app));
    }

    @Test
    public void params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", "x y");
        params.put("empty", null);
        String joined = ReportUtil.getParams(params);
        // HashMap order isn't fixed, so both orders pass; a space becomes + and a null value
        // becomes empty.
        assertTrue(joined, joined.equals("q=x+y&empty=") || joined.equals("empty=&q=x+y"));
        // An empty map gives an empty string with no separators.
        assertEquals("", ReportUtil.getParams(new HashMap<>()));
    }

    @Test
    public void permissions() {
        // With nothing requested in the manifest the one-argument form is false; after the
        // INTERNET group is requested, it is true.
        assertFalse(ReportUtil.isPermissionGroupRequested(app));
        TestApp.packageInfo(app).requestedPermissions = ReportUtil.INTERNET;
        assertTrue(ReportUtil.isPermissionGroupRequested(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The two-argument form checks grants. Read storage alone fails and adding write passes,
        // while INTERNET, though requested, isn't granted.
        assertFalse(ReportUtil.isPermissionGroupRequested(app, ReportUtil.STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(ReportUtil.isPermissionGroupRequested(app, ReportUtil.STORAGE));
        assertFalse(ReportUtil.isPermissionGroupRequested(app, ReportUtil.INTERNET));
    }
}
