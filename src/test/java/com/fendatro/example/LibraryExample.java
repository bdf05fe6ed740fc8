/*
 * A sample app run under Robolectric. GameApplication's onCreate starts both the SDK and the
 * advert module's ContextHolder. The test then seeds the device settings and prints what the sdk,
 * advert, reporter, oaid and app-lock helpers return. Calls with no context or a null one rely on
 * that start having run.
 */
package com.fendatro.example;

import android.app.Application;
import android.provider.Settings;

import com.fendatro.SDK;
import com.fendatro.advert.common.ContextHolder;
import com.fendatro.oaid.OaidUtilsTest;
import com.fendatro.reporter.util.ReportUtil;
import com.fendatro.sdk.utils.CommonUtils;
import com.ss.android.dypay.utils.AppLockHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The example: an app that starts the library from its Application, then calls a few of its helpers.
 * Robolectric is the Android host. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibraryExample.GameApplication.class)
public class LibraryExample {

    /** The app's Application: it starts the library once. */
    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // SDK.init fills BaseInfo for the sdk helpers, and setContext picks the advert
            // module's working folder; the two keep separate statics.
            SDK.getInstance().init(this);
            ContextHolder.setContext(this);
        }
    }

    @Test
    public void run() {
        // @Config makes this the GameApplication whose onCreate has already run.
        Application app = RuntimeEnvironment.getApplication();
        // What the device would give: its Android id, and the OAID that the device-ID stand-ins read.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Settings.Secure.putString(app.getContentResolver(), "oaid", "example-oaid");
        System.out.println("sdk getAPIVersion: " + android.os.Build.VERSION.SDK_INT);
        System.out.println("sdk getAppName: " + CommonUtils.getAppName(app));
        System.out.println("sdk getAgentId: " + CommonUtils.getAgentId(app));
        System.out.println("sdk getControlType: " + CommonUtils.getControlType(app));
        // The null context relies on the application that SDK.init stored.
        System.out.println("sdk getDeviceParams: " + CommonUtils.getDeviceParams(null));
        System.out.println("sdk getPhoneDisplay: " + CommonUtils.getPhoneDisplay(app));
        // Set by ContextHolder.setContext in onCreate.
        System.out.println("advert mFendatroDir: " + com.fendatro.advert.common.util.CommonUtils.mFendatroDir);
        System.out.println("advert getScreenResolution: "
                + com.fendatro.advert.common.util.CommonUtils.getScreenResolution(app));
        System.out.println("reporter getMD5String(\"abc\"): " + ReportUtil.getMD5String("abc"));
        System.out.println("reporter getNetWordType: " + ReportUtil.getNetWordType(app));
        // The quotes make an empty oaid visible in the output.
        OaidUtilsTest.getInstance().getOaid(app, oaid -> System.out.println("oaid getOaid: \"" + oaid + "\""));
        System.out.println("app lock getLockStatusMap: " + AppLockHelper.INSTANCE.getLockStatusMap(app, app.getPackageName()));
    }
}
