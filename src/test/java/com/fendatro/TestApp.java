/*
 * Test helpers that reshape Robolectric's package record for the running app. manifest sets the
 * target and the meta-data. installApk writes a real zip and points sourceDir and the asset
 * manager at it, and channel builds the meta-data bundle that the channel lookups read.
 */
package com.fendatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Sets up the app under test as its packaging would: its APK, assets, target and meta-data. */
public class TestApp {

    /** The package info that the package manager answers for this app. */
    public static PackageInfo packageInfo(Context context) {
        // Returns the shadow package manager's live record, so edits made here show in later
        // package lookups.
        return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
    }

    /** Sets the app's targetSdkVersion and its manifest meta-data. */
    public static void manifest(Context context, int targetSdkVersion, Bundle metaData) {
        packageInfo(context).applicationInfo.targetSdkVersion = targetSdkVersion;
        packageInfo(context).applicationInfo.metaData = metaData;
        // Also set on the context's own ApplicationInfo, which SDK.init reads.
        context.getApplicationInfo().targetSdkVersion = targetSdkVersion;
    }

    /**
     * Installs an APK holding the given entries (path, then content) as the app's own: its
     * sourceDir, and its assets/ entries as the app's assets.
     */
    public static File installApk(Context context, File dir, String... entries) throws Exception {
        // nanoTime keeps the file names apart when one test installs twice.
        File apk = new File(dir, "base" + System.nanoTime() + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Entries come as path, content pairs; an odd count throws at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
        // Makes the zip's assets/ entries readable through getAssets().
        context.getAssets().addAssetPath(apk.getPath());
        return apk;
    }

    public static Bundle channel(int channelId) {
        Bundle metaData = new Bundle();
        metaData.putInt("FENDATRO_CHANNELID", channelId);
        return metaData;
    }
}
