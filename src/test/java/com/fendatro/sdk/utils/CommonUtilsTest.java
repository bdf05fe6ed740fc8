/*
 * Runs the sdk module's CommonUtils on a Robolectric application: start, app info, install and
 * exit intents, dialogs, network and IP, SIM state, file deletion, image cache, request encoding,
 * click throttling, channel ids, control type, manifest meta-data and device ids. start clears the
 * cached id fields and calls SDK.init, which copies the target into BaseInfo. Tests that change
 * the target call init again, because the channel source is chosen from that copy.
 */
package com.fendatro.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fendatro.SDK;
import com.fendatro.TestApp;
import com.fendatro.sdk.net.status.BaseInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Only these three caches are reset; they are reached by name, so a rename breaks this at
        // run time.
        for (String cached : new String[] {"packageAgentId", "packageSiteId", "uuid"}) {
            ReflectionHelpers.setStaticField(CommonUtils.class, cached, "");
        }
        SDK.getInstance().init(app);
    }

    @Test
    public void startKeepsTheApplicationAndItsTarget() {
        app.getApplicationInfo().targetSdkVersion = 30;
        SDK.getInstance().init(app);
        assertSame(app, SDK.getInstance().application);
        assertSame(app, BaseInfo.gContext);
        assertEquals(30, BaseInfo.targetVersion);
        // getDeviceParams falls back to the started application without a context.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        // With no phone permission, the part after the dash is empty.
        assertEquals("a1-", CommonUtils.getDeviceParams(null));
    }

    @Test
    public void appInfo() {
        TestApp.packageInfo(app).versionName = "2.3.1";
        TestApp.packageInfo(app).versionCode = 7;
        TestApp.packageInfo(app).applicationInfo.nonLocalizedLabel = "Game";
        assertEquals("2.3.1", CommonUtils.getVersion(app));
        assertEquals(7, CommonUtils.getVersionCode(app));
        // The version name's digits are joined: 2.3.1 gives 231.
        assertEquals("231", CommonUtils.getVersionInt(app));
        assertEquals("197", CommonUtils.getSdkVersionInt());
        assertEquals("Game", CommonUtils.getAppName(app));
        // Robolectric's default app supplies an icon.
        assertNotNull(CommonUtils.getAppIcon(app));
        // The activity overload is expected to give the same 35 as the advert module's no-argument
        // form.
        assertEquals(35, CommonUtils.getAPIVersion(Robolectric.buildActivity(Activity.class).get()));
    }

    @Test
    public void installStartsThePackageArchiveView() {
        // The file is never written, so install is expected to build the intent without checking
        // it.
        File apk = new File(folder.getRoot(), "update.apk");
        CommonUtils.install(apk, app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitAppShowsHomeThenEndsTheProcess() {
        // A SecurityManager whose checkExit throws turns System.exit into an exception the test
        // can catch, so the JVM keeps running.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check keeps the manager installable and the rest of
            // the test working.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CommonUtils.exitApp(app);
            fail("the process was not ended");
        } catch (SecurityException expected) {
            // Exit status 0 is expected.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so that later tests run with the usual manager.
            System.setSecurityManager(previous);
        }
        // The home intent was started before the exit, which is why it is still recorded.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void netDialogShowsAndItsButtonDismissesIt() {
        // setup() takes the activity to resumed with a window, which a dialog needs in order to
        // show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CommonUtils().netDialog(activity, "Network", "No connection");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismiss may be posted to the main looper, so idling runs it before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        Dialog other = new Dialog(activity);
        other.show();
        CommonUtils.cancelDialog(other);
        assertFalse(other.isShowing());
        // A null dialog is expected to be ignored without throwing.
        CommonUtils.cancelDialog(null);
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
        assertEquals("10.0.2.15", CommonUtils.getStringIPAdress(app));
        // ip2int puts the first octet in the top byte: 10<<24 | 0<<16 | 2<<8 | 15 is 0x0A00020F,
        // the byte reverse of the advert module's getIPAdress.
        assertEquals(0x0A00020FL, CommonUtils.ip2int("10.0.2.15"));
    }

    @Test
    public void readSimCardIsTrueOnlyWhenReady() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(CommonUtils.readSIMCard(activity));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        // PIN_REQUIRED counts as not ready too.
        assertFalse(CommonUtils.readSIMCard(activity));
    }

    @Test
    public void deleteDirAndDeleteSubFile() throws Exception {
        File emptied = folder.newFolder("emptied");
        new File(emptied, "a/b").mkdirs();
        new File(emptied, "a/b/c.txt").createNewFile();
        new File(emptied, "d.txt").createNewFile();
        CommonUtils.deleteSubFile(emptied.getPath());
        // deleteSubFile removes nested files and folders but keeps the folder itself; deleteDir
        // then removes the folder too.
        assertTrue(emptied.isDirectory());
        assertEquals(0, emptied.list().length);

        new File(emptied, "a/b").mkdirs();
        new File(emptied, "a/b/c.txt").createNewFile();
        CommonUtils.deleteDir(emptied.getPath());
        assertFalse(emptied.exists());
    }

    @Test
    public void loadImageFromCachesAndDecodes() throws Exception {
        File image = new File(folder.getRoot(), "logo.png");
        assertNull(CommonUtils.loadImageFrom(app, image.toURI().toString()));
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(CommonUtils.loadImageFrom(app, image.toURI().toString()));
        assertEquals(image.length(), new File(app.getCacheDir(), "logo.png").length());
        assertTrue(image.delete());
        // The source is deleted, so this load is expected to come from the copy in the cache dir.
        assertNotNull(CommonUtils.loadImageFrom(app, image.toURI().toString()));
        assertNull(CommonUtils.loadImageFrom(app, null));
    }

    @Test
    public void requestDataEncodesValues() {
        Map<String, String> body = new HashMap<>();
        body.put("name", "x y&z");
        // Form encoding: a space becomes + and & becomes %26; an empty map gives an empty string.
        assertEquals("name=x+y%26z", CommonUtils.getRequestData(body, "UTF-8"));
        assertEquals("", CommonUtils.getRequestData(new HashMap<>(), "UTF-8"));
    }

    @Test
    public void phoneDisplayIsHeightByWidth() {
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Height first, joined by an asterisk.
        assertEquals(metrics.heightPixels + "*" + metrics.widthPixels, CommonUtils.getPhoneDisplay(app));
    }

    @Test
    public void fastDoubleClick() {
        ReflectionHelpers.setStaticField(CommonUtils.class, "mLastClickTime", 0L);
        // The first call records the time, a second call within 60 seconds counts as fast, and a
        // zero window never does.
        assertFalse(CommonUtils.isFastDoubleClick(60_000));
        assertTrue(CommonUtils.isFastDoubleClick(60_000));
        assertFalse(CommonUtils.isFastDoubleClick(0));
    }

    @Test
    public void channelIdsFromAssetsBelowTarget30AndCached() throws Exception {
        // With nothing supplied, the site id is expected to be 100000, and that result is cached,
        // hence the reset.
        assertEquals("100000", CommonUtils.getSiteId(app));
        ReflectionHelpers.setStaticField(CommonUtils.class, "packageSiteId", "");
        TestApp.installApk(app, folder.getRoot(),
                "assets/fendatroGameConfig.ini", "2001", "assets/fendatroGamePlace.ini", "3001",
                "META-INF/mcchannel", "agentId=7\nsiteId=8");
        // Target 29 with channel 1; init must run again so that BaseInfo sees target 29.
        TestApp.manifest(app, 29, TestApp.channel(1));
        SDK.getInstance().init(app);
        assertEquals("2001", CommonUtils.getAgentId(app));
        assertEquals("3001", CommonUtils.getSiteId(app));
        // The null context works because the site id is cached from the previous call.
        assertEquals("3001", CommonUtils.getPackageSiteId(null));
    }

    @Test
    public void channelIdsFromTheApkFromTarget30() throws Exception {
        TestApp.installApk(app, folder.getRoot(),
                "assets/fendatroGameConfig.ini", "2001", "assets/fendatroGamePlace.ini", "3001",
                "META-INF/mcchannel", "agentId=7\nsiteId=8");
        // Target 30 with channel 68 reads agentId=7 and siteId=8 from META-INF/mcchannel.
        TestApp.manifest(app, 30, TestApp.channel(68));
        SDK.getInstance().init(app);
        assertEquals("7", CommonUtils.getAgentId(app));
        assertEquals("8", CommonUtils.getSiteId(app));

        // Another channel id falls back to the assets, and so does an APK without the channel.
        start();
        // The advert module gives an empty id in this case, but this module returns the asset
        // value 2001.
        TestApp.manifest(app, 30, TestApp.channel(2));
        SDK.getInstance().init(app);
        assertEquals("2001", CommonUtils.getAgentId(app));
        start();
        // A second APK carries only the place asset, and the site id becomes its 3002.
        TestApp.installApk(app, folder.getRoot(), "assets/fendatroGamePlace.ini", "3002");
        TestApp.manifest(app, 30, TestApp.channel(1));
        SDK.getInstance().init(app);
        assertEquals("3002", CommonUtils.getSiteId(app));
    }

    @Test
    public void controlTypeFromAssetOrDefault() throws Exception {
        // With no fendatroCtrlType.ini asset the default list is expected; with one, its text.
        assertEquals("login,logout", CommonUtils.getControlType(app));
        TestApp.installApk(app, folder.getRoot(), "assets/fendatroCtrlType.ini", "login,pay");
        assertEquals("login,pay", CommonUtils.getControlType(app));
    }

    @Test
    public void manifestMetaData() {
        // -1 with no meta-data bundle; 0 for a missing key once a bundle exists.
        assertEquals(-1, CommonUtils.getIntFromMateData(app, "FENDATRO_CHANNELID"));
        Bundle metaData = TestApp.channel(68);
        metaData.putBoolean("DEBUG", true);
        metaData.putLong("APP_KEY", 1L << 40);
        TestApp.manifest(app, 30, metaData);
        // getObject returns the boxed Integer 68, or null when the key is missing; getString gives
        // 68 as text, or an empty string.
        assertEquals(68, CommonUtils.getObjectFromMateData(app, "FENDATRO_CHANNELID"));
        assertNull(CommonUtils.getObjectFromMateData(app, "MISSING"));
        assertEquals("68", CommonUtils.getStringFromMateData(app, "FENDATRO_CHANNELID"));
        assertEquals("", CommonUtils.getStringFromMateData(app, "MISSING"));
        assertTrue(CommonUtils.getBooleanFromMateData(app, "DEBUG"));
        assertFalse(CommonUtils.getBooleanFromMateData(app, "MISSING"));
        // The third argument is the default for a missing key.
        assertTrue(CommonUtils.getBooleanFromMateData(app, "MISSING", true));
        assertEquals(68, CommonUtils.getIntFromMateData(app, "FENDATRO_CHANNELID"));
        assertEquals(0, CommonUtils.getIntFromMateData(app, "MISSING"));
        // 1L << 40 is 1099511627776, beyond the int range, so the long reader keeps it whole.
        assertEquals(1L << 40, CommonUtils.getLongFromMateData(app, "APP_KEY"));
        assertEquals(0, CommonUtils.getLongFromMateData(app, "MISSING"));
    }

    @Test
    public void isAppInstalled() {
        // The app's own package counts as installed.
        assertTrue(CommonUtils.isAppInstalled(app, app.getPackageName()));
        assertFalse(CommonUtils.isAppInstalled(app, "com.example.absent"));
    }

    @Test
    public void deviceIds() {
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals("a1-", CommonUtils.getDeviceParams(app));
        // The call also records the IMEI it read, here empty, in BaseInfo.gImei.
        assertEquals("", BaseInfo.gImei);
        CommonUtils.setUuid("given");
        // Once setUuid stores a value, getDeviceParams returns just that value.
        assertEquals("given", CommonUtils.getDeviceParams(app));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        // getImei is empty until READ_PHONE_STATE is granted.
        assertEquals("", CommonUtils.getImei(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", CommonUtils.getImei(app));
    }
}
