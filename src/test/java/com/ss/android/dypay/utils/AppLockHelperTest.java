/*
 * Drives AppLockHelper under Robolectric by writing secure settings and faking the ROM through
 * Build.BRAND and system properties. It then checks what the lock-status map, the app-lock status
 * and the secure-string readers report. Within a method each override stays in force for later
 * assertions, so every expected map depends on all the brand and property changes made before it.
 */
package com.ss.android.dypay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLockHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void secure(String key, String value) {
        Settings.Secure.putString(app.getContentResolver(), key, value);
    }

    @Test
    public void lockStatusMapByRom() {
        secure("childmode_status", "1");
        secure("key_time_manager_function_switch", "1");
        secure("access_control_lock_enabled", "0");
        // With the default brand and no ROM properties, no map at all is expected, even though
        // three keys hold values.
        assertNull(AppLockHelper.INSTANCE.getLockStatusMap(app, "com.game"));

        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        // Under Xiaomi only access_control_lock_enabled is expected, and under vivo only
        // key_time_manager_function_switch, so the brand picks which key is read.
        assertEquals(Map.of("access_control_lock_enabled", "0"), AppLockHelper.INSTANCE.getLockStatusMap(app, "com.game"));
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "vivo");
        assertEquals(Map.of("key_time_manager_function_switch", "1"), AppLockHelper.INSTANCE.getLockStatusMap(app, "com.game"));

        ShadowSystemProperties.override("ro.build.version.oplusrom", "V13");
        // BRAND is still vivo here, yet only aweme_lock_status with -1 is expected, so the
        // oplusrom property is expected to outrank the brand.
        assertEquals(Map.of("aweme_lock_status", "-1"), AppLockHelper.INSTANCE.getLockStatusMap(app, "com.game"));

        // The oplusrom property is still set, so expecting childmode_status plus aweme_lock_status
        // 0 shows the MIUI property is expected to win over it.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        assertEquals(Map.of("childmode_status", "1", "aweme_lock_status", "0"),
                AppLockHelper.INSTANCE.getLockStatusMap(app, "com.game"));
        // An empty MIUI name is expected to count as no MIUI. With the platform-version property
        // set and com.game in app_lock_list, aweme_lock_status is expected as 1, the same value
        // getAppLockStatus gives a listed package.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        ShadowSystemProperties.override("hw_sc.build.platform.version", "3.0.0");
        secure("app_lock_func_status", "1");
        secure("app_lock_list", "com.game");
        assertEquals(Map.of("childmode_status", "1", "aweme_lock_status", "1"),
                AppLockHelper.INSTANCE.getLockStatusMap(app, "com.game"));
    }

    @Test
    public void appLockStatus() {
        // Unset settings give 0. Once the settings exist, an empty package gives -1 and an entry
        // of the semicolon-separated app_lock_list gives 1. An entry of applock_unlocked_list
        // gives 2, and com.gam, a mere prefix of a listed name, gives 3, so matching is by whole
        // entry.
        assertEquals(0, AppLockHelper.INSTANCE.getAppLockStatus(app, "com.game"));
        secure("app_lock_func_status", "1");
        secure("app_lock_list", "com.a;com.game");
        secure("applock_unlocked_list", "com.game.free");
        assertEquals(-1, AppLockHelper.INSTANCE.getAppLockStatus(app, ""));
        assertEquals(1, AppLockHelper.INSTANCE.getAppLockStatus(app, "com.game"));
        assertEquals(2, AppLockHelper.INSTANCE.getAppLockStatus(app, "com.game.free"));
        assertEquals(3, AppLockHelper.INSTANCE.getAppLockStatus(app, "com.gam"));
    }

    @Test
    public void secureStrings() {
        // An empty setting is expected to read as null, and a key set whose values are all empty
        // to give null rather than an empty map.
        secure("childmode_status", "");
        assertNull(AppLockHelper.INSTANCE.getSecureString(app, "childmode_status"));
        assertNull(AppLockHelper.INSTANCE.getSecureStrings(app, AppLockHelper.parentControlKeys));
        secure("childmode_status", "1");
        assertEquals("1", AppLockHelper.INSTANCE.getSecureString(app, "childmode_status"));
        assertEquals(Map.of("childmode_status", "1"),
                AppLockHelper.INSTANCE.getSecureStrings(app, AppLockHelper.parentControlKeys));
    }
}
