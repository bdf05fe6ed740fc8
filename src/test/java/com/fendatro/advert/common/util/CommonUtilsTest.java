/*
 * Runs the advert module's CommonUtils on a Robolectric application: working folder, app and
 * manifest info, channel ids from the assets or the APK, network, device ids, display size, SIM
 * state, click throttling and image caching. CommonUtils keeps its results in static fields. start
 * therefore clears them and sets the context before each test, and some tests call start again
 * partway through to force fresh lookups.
 */
package com.fendatro.advert.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fendatro.TestApp;
import com.fendatro.advert.common.ContextHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // These fields are reached by name through reflection, so renaming one in CommonUtils
        // makes this fail at run time, not at compile time.
        for (String cached : new String[] {"packageAgentId", "packageSiteId", "versionName", "uuid", "androidId", "screenResolution"}) {
            ReflectionHelpers.setStaticField(CommonUtils.class, cached, "");
        }
        ReflectionHelpers.setStaticField(CommonUtils.class, "mVersionCode", 0);
        // This comes after the reset because it also chooses the working folder.
        ContextHolder.setContext(app);
    }

    @Test
    public void workingFolderIsChosenAtStart() {
        // Until external storage reads as mounted, the folder is expected under the internal files
        // dir.
        assertEquals(new File(app.getFilesDir(), "fendatro"), CommonUtils.mFendatroDir);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder is chosen only in setContext, so it must run again to see the mounted state.
        ContextHolder.setContext(app);
        assertEquals(new File(app.getExternalFilesDir(null), "fendatro"), CommonUtils.mFendatroDir);
    }

    @Test
    public void appInfo() {
        TestApp.packageInfo(app).versionName = "2.3.1";
        TestApp.packageInfo(app).versionCode = 7;
        TestApp.packageInfo(app).applicationInfo.nonLocalizedLabel = "Game";
        TestApp.manifest(app, 33, null);
        assertEquals("2.3.1", CommonUtils.getVersion(app));
        assertEquals("2.3.1", CommonUtils.getVersionName(app));
        assertEquals(7, CommonUtils.getVersionCode(app));
        assertEquals("Game", CommonUtils.getAppName(app));
        assertEquals(33, CommonUtils.getTargetSdkVersion(app));
        // 35 differs from the target 33 set above, so this value does not come from the manifest.
        assertEquals(35, CommonUtils.getAPIVersion());
    }

    @Test
    public void channelIdsFromAssetsBelowTarget30AndCached() throws Exception {
        TestApp.installApk(app, folder.getRoot(),
                "assets/fendatroGameConfig.ini", "2001", "assets/fendatroGamePlace.ini", "3001",
                "META-INF/mcchannel", "agentId=7\nsiteId=8");
        // Below target 30 the asset files win, even with channel 0x44, which at target 30 selects
        // the APK's mcchannel values.
        TestApp.manifest(app, 29, TestApp.channel(0x44));
        assertEquals("2001", CommonUtils.getAgentId(app));
        assertEquals("3001", CommonUtils.getSiteId(app));
        // The null context works because getSiteId cached the site id just before.
        assertEquals("3001", CommonUtils.getPackageSiteId(null));
    }

    @Test
    public void channelIdsFromTheApkFromTarget30() throws Exception {
        TestApp.installApk(app, folder.getRoot(),
                "assets/fendatroGameConfig.ini", "2001", "META-INF/mcchannel", "agentId=7\nsiteId=8");
        // At target 30 with channel 0x44 (68), the ids come from the key=value lines of
        // META-INF/mcchannel: agentId=7 and siteId=8.
        TestApp.manifest(app, 30, TestApp.channel(0x44));
        assertEquals("7", CommonUtils.getAgentId(app));
        assertEquals("8", CommonUtils.getSiteId(app));

        // Another channel id, or an APK without the channel, gives no id.
        start();
        // start clears the cached ids so this lookup is fresh; in the same case the sdk module
        // gives the asset's 2001.
        TestApp.manifest(app, 30, TestApp.channel(2));
        assertEquals("", CommonUtils.getAgentId(app));
        TestApp.installApk(app, folder.getRoot(), "assets/fendatroGameConfig.ini", "2001");
        TestApp.manifest(app, 30, TestApp.channel(1));
        assertEquals("", CommonUtils.getAgentId(app));
    }

    @Test
    public void intFromMetaData() {
        // With no meta-data bundle at all the expected value is -1; with a bundle that lacks the
        // key, it is 0.
        assertEquals(-1, CommonUtils.getIntFromMateData(app, "FENDATRO_CHANNELID"));
        TestApp.manifest(app, 30, TestApp.channel(0x44));
        assertEquals(0x44, CommonUtils.getIntFromMateData(app, "FENDATRO_CHANNELID"));
        assertEquals(0, CommonUtils.getIntFromMateData(app, "MISSING"));
    }

    @Test
    public void networkAndIp() throws Exception {
        assertTrue(CommonUtils.isNetWorkAvailable(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(CommonUtils.isNetWorkAvailable(app));

        assertEquals(1001L, CommonUtils.getIPAdress(app));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 2, 15}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The first octet lands in the lowest byte: 10 is 0x0A, then come 0 and 2, then 15 as 0x0F
        // on top, giving 0x0F02000A.
        assertEquals(0x0F02000AL, CommonUtils.getIPAdress(app));
    }

    @Test
    public void deviceIdsNeedThePhoneStatePermission() {
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals("a1", CommonUtils.getAndroidId(app));
        // Without READ_PHONE_STATE the device params are empty, even though an Android id is set.
        assertEquals("", CommonUtils.getDeviceParams(app));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission, both ids are joined by a dash, Android id first.
        assertEquals("a1-860000000000001", CommonUtils.getDeviceParams(app));
    }

    @Test
    public void displayResolutionIsCached() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        String resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        assertEquals(resolution, CommonUtils.getScreenResolution(app));
        // The widened width must not show, because the first call cached the resolution.
        metrics.widthPixels += 100;
        assertEquals(resolution, CommonUtils.getScreenResolution(app));
        // getPhoneDisplay puts the height first with an asterisk and is also expected to keep the
        // original width, so a screen 320 wide and 470 high reads 470*320.
        assertEquals(metrics.heightPixels + "*" + (metrics.widthPixels - 100), CommonUtils.getPhoneDisplay(app));
    }

    @Test
    public void readSimCardIsTrueOnlyWhenReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(CommonUtils.readSIMCard(activity));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(CommonUtils.readSIMCard(activity));
    }

    @Test
    public void fastDoubleClick() {
        // Zero makes the first call look long after the last click.
        ReflectionHelpers.setStaticField(CommonUtils.class, "mLastClickTime", 0L);
        // The first call records the time and answers no; a second call within 60 seconds answers
        // yes; a zero window never counts as fast.
        assertFalse(CommonUtils.isFastDoubleClick(60_000));
        assertTrue(CommonUtils.isFastDoubleClick(60_000));
        assertFalse(CommonUtils.isFastDoubleClick(0));
    }

    @Test
    public void loadImageFromCachesAndDecodes() throws Exception {
        File image = new File(folder.getRoot(), "banner.png");
        assertNull(CommonUtils.loadImageFrom(app, image.toURI().toString()));
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(CommonUtils.loadImageFrom(app, image.toURI().toString()));
        // A copy named after the URL's last segment lands in the cache dir with the same size.
        assertEquals(image.length(), new File(app.getCacheDir(), "banner.png").length());
        assertTrue(image.delete());
        // The source is gone, so this load is expected to come from the cached copy; a null URL
        // gives null.
        assertNotNull(CommonUtils.loadImageFrom(app, image.toURI().toString()));
        assertNull(CommonUtils.loadImageFrom(app, null));
    }
}
