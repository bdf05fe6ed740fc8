/*
 * Static helpers for a reporting client, built on top of the inherited MobileInfoUtil. They cover
 * argument checks, app and device identifiers, an MD5 hex digest, a network-type code, URL-encoded
 * query strings and permission checks. getDeviceId reads the telephony id only after a runtime
 * permission check. The MD5 helper shares one MessageDigest created in the static block, which is
 * why getMD5String is synchronized.
 */
package com.fendatro.reporter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 上报工具类

 */
public class ReportUtil extends MobileInfoUtil {

    /**
     * Converts to whole milliseconds for an int timeout, rejecting negative durations, a null
     * unit, and results above Integer.MAX_VALUE. A positive duration that truncates to 0 also
     * throws: 500 MICROSECONDS gives 0 ms and throws, while 0 of any unit returns 0.
     */
    public static int checkDuration(String name, long duration, TimeUnit unit) {
        if (duration < 0) {
            throw new IllegalArgumentException(name + " < 0");
        }

        if (unit == null) {
            throw new NullPointerException("unit == null");
        }

        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(name + " too large.");
        }

        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException(name + " too small.");
        }
        return (int) millis;
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        } else {
            return object;
        }
    }

    public static String getAndroid(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        // Kept only when the lookup fails, and that exception is swallowed without logging.
        String versionName = "$Revision: df3d962eabe7 $";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Apps targeting Q that run on Q or later get an empty string without touching
        // TelephonyManager. On Q with an older target, the call still goes ahead, and a
        // SecurityException is caught below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                return "";
            }
        }
        String deviceId = "";
        try {
            // Uses the two-argument overload, which checks runtime grants rather than manifest
            // declarations.
            if (isPermissionGroupRequested(context, PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Shared, stateful digest. It is null when MD5 is unavailable, and getMD5String then returns
     * its input unchanged.
     */
    private static MessageDigest messageDigest = null;

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e.getMessage());
        }
    }

    public static synchronized String getMD5String(String text) {
        if (messageDigest == null) {
            return text;
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android. digest() also
        // resets the instance for the next caller.
        messageDigest.update(text.getBytes());
        byte[] digest = messageDigest.digest();
        StringBuilder hex = new StringBuilder(2 * digest.length);
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        for (byte data : digest) {
            // Each byte becomes two lowercase hex characters, high nibble first, so 0xA3 gives a
            // then 3. The masks strip sign extension so negative bytes index inside the 16-entry
            // table.
            char c1 = hexDigits[((data & 0xF0) >> 4)];
            char c2 = hexDigits[(data & 0xF)];
            hex.append(c1);
            hex.append(c2);
        }
        return hex.toString();
    }

    /**
     * Wi-Fi returns 4 first. Otherwise only the listed SIM operator codes give 3, 2 or 1. Any
     * other operator, no SIM, or a missing telephony service gives 0. The mobile connection type
     * itself is never consulted.
     */
    public static int getNetWordType(Context context) {
        if (isWifi(context)) {
            return 4;
        }
        int type = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null) {
                if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
                    type = 3;
                }
                else if (simOperator.equals("46001")) {
                    type = 2;
                }
                else if (simOperator.equals("46003")) {
                    type = 1;
                }
            }
        }
        return type;
    }

    /**
     * Joins key=value pairs with & in HashMap iteration order, so the order is not stable. Values
     * are URL-encoded as UTF-8 and null values become empty, but keys are written as-is. For
     * example, {a=x y} gives a=x+y.
     */
    public static String getParams(@NonNull HashMap<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuilder.append(entry.getKey()).append("=")
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
            }
            // Drops the trailing &. With an empty map, deleteCharAt(-1) throws, and the catch
            // leaves the result empty.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        String result = stringBuilder.toString();
        Logger.d("http params: " + result);
        return result;
    }

    /**
     * @return boolean
     * @description 判断当前的网络是否可用
     */
    public static boolean isNetWorkAvailable(Context context) {
        // Same test as CommonUtils.isNetWorkAvailable, but returns false instead of failing when
        // the connectivity service is absent.
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                netstate = true;
            }
        }
        return netstate;
    }

    public static final String[] STORAGE = new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };

    public static final String[] INTERNET = new String[]{
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE"
    };

    /**
     * Its first element is also matched by name in the two-argument isPermissionGroupRequested to
     * choose the warning text.
     */
    private static final String[] PHONE_STATE = new String[] { "android.permission.READ_PHONE_STATE" };

    private static final String[] REQUIRED = new String[]{
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE"
    };

    /**
     * @description 权限探测
     */
    public static boolean isPermissionGroupRequested(Context context) {
        // Compares manifest declarations, not runtime grants: true only when every required
        // permission appears in requestedPermissions. Any throwable is logged and gives false.
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String[] requestedPermission = null;
            if (null != packageInfo) {
                requestedPermission = packageInfo.requestedPermissions;
            }
            String[] requiredPermissions;
            // Phone state joins the required set only when both device and target are below Q. An
            // API 28 device with target 28 needs four permissions; API 28 with target 29, or any
            // API 29+ device, needs only the three network ones.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
                    requiredPermissions = new String[PHONE_STATE.length + REQUIRED.length];

                    System.arraycopy(PHONE_STATE, 0, requiredPermissions, 0, PHONE_STATE.length);
                    System.arraycopy(REQUIRED, 0, requiredPermissions, PHONE_STATE.length, REQUIRED.length);
                }
                else {
                    requiredPermissions = REQUIRED;
                }
            }
            else {
                requiredPermissions = REQUIRED;
            }

            if ((requestedPermission != null) && (requestedPermission.length > 0)) {
                result = Arrays.asList(requestedPermission).containsAll(Arrays.asList(requiredPermissions));
            } else {
                result = false;
            }

            // Logs the whole required list, not only the entries that are missing.
            if (!result) {
                StringBuilder builder = new StringBuilder();
                for (String perms : requiredPermissions) {
                    builder.append(" ").append(perms).append(" ");
                }
                Logger.e(builder.toString() + "are required!");
            }
        } catch (Throwable e) {
            Logger.e(e);
            result = false;
        }
        return result;
    }

    /**
     * Returns false at the first denied permission after one warning, and true when all are
     * granted or the array is empty.
     */
    public static boolean isPermissionGroupRequested(Context context, String[] permissionGroup) {
        for (String permission : permissionGroup) {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                String warn;
                // The special warning is used only for READ_PHONE_STATE when both device and
                // target are at M or above and below Q, the range where this permission is granted
                // at runtime.
                if (  permission.equals(PHONE_STATE[0])
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q
                ) {
                    warn = String.format("%s is required between android 26-29, not include 29", permission);
                } else {
                    warn = String.format("%s is required in AndroidManifest.xml", permission);
                }
                Logger.w(warn, null);
                return false;
            }
        }
        return true;
    }
    
    /**
     * 判断是否是Wifi连接
     */
    private static boolean isWifi(Context context) {
        // True only when an active network exists and its type is Wi-Fi; false when the
        // connectivity service is missing.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null
                && manager.getActiveNetworkInfo() != null
                && manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

}
