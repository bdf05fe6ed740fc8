/*
 * Static helpers that read app, device, network and display details, caching several results in
 * static fields so later calls skip the system lookups. getAgentId and getSiteId pick a source by
 * the app's target SDK. At R or above they read a channel through MCReader, gated by the
 * FENDATRO_CHANNELID meta-data. Below R they read whole asset files. initFendatroDir needs
 * ContextHolder to already hold a context, and it must run before anything reads mFendatroDir.
 * loadImageFrom keeps downloaded images in the app cache directory, keyed by the URL's last path
 * segment.
 */
package com.fendatro.advert.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.u2020.sdk.mc.Channel;
import com.u2020.sdk.mc.MCReader;
import com.fendatro.advert.common.ContextHolder;
import com.fendatro.advert.common.util.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 公共全局函数
 * 
 */
public class CommonUtils {
	private final static String TAG = "CommonFunctionUtils";
	/**
	 * Cached version code, where 0 means not yet read; an app whose real version code is 0 is
	 * therefore looked up again on every call.
	 */
	private static int mVersionCode = 0;
	private static String versionName;
	private static String mOutSiteId;
	private static String mOutAgentId;
	/**
	 * Cached results of getPackageSiteId and getPackageAgentId. An empty or null value counts as
	 * unset, so an empty lookup result is retried on the next call.
	 */
	private static String packageSiteId;
	private static String packageAgentId;
	/**
	 * Cached result of getDeviceParams. It stays empty while the phone-state permission is
	 * missing, so each call checks again.
	 */
	private static String uuid = "";
	private static String androidId = "";
	private static int androidApi = 0;
	// 为空时首次调用 getScreenResolution 才计算
	private static String screenResolution = "";
    /**
     * Null until initFendatroDir assigns it.
     */
    public static File mFendatroDir;

	/** * 加载图片 * @param urlString * @return */
	public static Drawable loadImageFrom(Context context, String urlString) {
		if (urlString ==  null){
			return null;
		}
		String fileName = urlString.substring(urlString.lastIndexOf("/") + 1);
		Drawable d = null;
		File filePath = new File(context.getCacheDir(), fileName);
		// Downloads only when no regular file exists under that name; otherwise the cached copy is
		// decoded with no network access.
		if (!filePath.exists() || !filePath.isFile()){
			try (FileOutputStream fos = new FileOutputStream(filePath);
					InputStream in = new URL(urlString).openStream()) {
				// Copies one byte per read call until end of stream (-1).
				for (int i = in.read(); i != -1; i = in.read()) {
					fos.write(i);
				}
				fos.close();
				// createFromPath returns null when the file cannot be decoded; the file is kept in
				// that case, so later calls get null from the cache too.
				d = Drawable.createFromPath(filePath.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// Removes a partial file after any failure, so the next call downloads again
				// instead of decoding a truncated entry.
				filePath.delete();
			}
		} else {
			d = Drawable.createFromPath(filePath.toString());
		}
		return d;
	}

	public static String getVersion(Context context) {
		// Returned only when the package lookup fails. Unlike getVersionName, the result is never
		// cached.
		String version = "$Revision: df3d962eabe7 $";
		PackageManager packageMgr = context.getPackageManager();
		try {
			PackageInfo info = packageMgr.getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(TAG,
					"Can not find this application, really strange."
							+ nnfe.toString());
		}
		return version;
	}

	/**
	 * 利用包管理器获取当前应用的android:versionCode
	 *
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		if (mVersionCode != 0){
			return mVersionCode;
		}

		int vc = 0;
		// 获取包管理器
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0);
			vc = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		mVersionCode = vc;
		return vc;
	}

	/**
	 * 利用包管理器获取当前应用的android:versionName
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// A failed lookup leaves versionName null, so the next call tries again.
		if (!TextUtils.isEmpty(versionName)) return versionName;
		// 获取包管理器
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,
					"Can not find this application, really strange."
							+ e.toString());
		}
		return versionName;
	}

	public static String getAgentId(Context context){
		return getPackageAgentId(context);
	}
	/**
	 * Returns the entire asset decoded as UTF-8 with no trimming, so a trailing newline in the
	 * file becomes part of the id. Returns 100000 when the asset cannot be opened or read.
	 */
	private static String getAssetAgentId(Context context){
		String code = "100000";
		try {
			AssetManager assetManager = context.getAssets();
			InputStream is = assetManager.open("fendatroGameConfig.ini");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			code = new String(buffer, "UTF-8");
			
		} catch (IOException e) {
			Log.i(e.getMessage());
		}
		return code;
	}
	public static String getSiteId(Context context) {
		return getPackageSiteId(context);
	}

	/**
	 * Only a non-empty result sticks. An empty id from getSignAgentId is re-read on every call.
	 */
	public static String getPackageAgentId(Context context){
		if (!TextUtils.isEmpty(packageAgentId)){
			Log.i("packageAgentId exits : " + packageAgentId + " return");
			return packageAgentId;
		}
		// Apps targeting R (API 30) or above read the signed channel; older targets read the
		// asset. A failed target lookup yields 0, which selects the asset path.
		if (getTargetSdkVersion(context) >= Build.VERSION_CODES.R){
			packageAgentId = getSignAgentId(context);
		}else{
			packageAgentId = getAssetAgentId(context);
		}
		return packageAgentId;
	}
	/**
	 * Same caching and selection as getPackageAgentId, using getSignSiteId and the place asset
	 * instead.
	 */
	public static String getPackageSiteId(Context context){
		if (!TextUtils.isEmpty(packageSiteId)){
			Log.i("packageAgentId exits : " + packageSiteId + " return");
			return packageSiteId;
		}
		if (getTargetSdkVersion(context) >= Build.VERSION_CODES.R){
			packageSiteId = getSignSiteId(context);
		}else{
			packageSiteId = getAssetSiteId(context);
		}
		return packageSiteId;
	}
	/**
	 * Same reading as getAssetAgentId but from the place asset, with 100000 on any IOException.
	 */
	private static String getAssetSiteId(Context context){
		String code = "100000";
		try {
			AssetManager assetManager = context.getAssets();
			InputStream is = assetManager.open("fendatroGamePlace.ini");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			code = new String(buffer, "UTF-8");
		} catch (IOException e) {
			Log.i(e.getMessage());
		}
		return code;
	}
	public static String getSignAgentId(Context context){
		String rtn = "";
		// Only FENDATRO_CHANNELID 1 or 68 consults MCReader. Any other value, including missing
		// meta-data, or a null channel, gives "".
		int channelID = getIntFromMateData(context, "FENDATRO_CHANNELID");
		if (channelID == 1 || channelID == 68) {
			Channel channel = MCReader.getChannel(context);
			if (channel != null){
				rtn =  String.valueOf(channel.getAgentID());
			}
		}
		return rtn;
	}
	/**
	 * Same gate as getSignAgentId: only channel 1 or 68 with a non-null channel yields a site id,
	 * else empty.
	 */
	public static String getSignSiteId(Context context){
		String rtn = "";
		int channelID = getIntFromMateData(context, "FENDATRO_CHANNELID");
		if (channelID == 1 || channelID == 68) {
			Channel channel = MCReader.getChannel(context);
			if (channel != null){
				rtn = String.valueOf(channel.getSiteID());
			}
		}
		return rtn;
	}

	/**
	 * Returns -1 when the app has no meta-data bundle, and 0 when the key is absent or the lookup
	 * throws. Bundle.getInt also returns the default 0 when the key holds a non-int value.
	 * Otherwise it returns the stored int.
	 */
	public static int getIntFromMateData(Context context, String key) {
		PackageManager packageManager = context.getPackageManager();
		int value = -1;
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle data = applicationInfo.metaData;
			if (data != null) {
				value = data.getInt(key, 0);
			}
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	/**
	 * WifiInfo packs the IPv4 address into an int, which is widened here to long. A value of 0,
	 * reported when there is no Wi-Fi address, is replaced by 1001.
	 */
	public static long getIPAdress(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		long ips = wifiInfo.getIpAddress();
		if (ips == 0)
			ips = 1001;
		return ips;
	}

	/**
	 * 获取应用程序名称
	 */
	public static String getAppName(Context context) {

		// If the package lookup fails, packageInfo stays null and the method returns an empty
		// name. Otherwise it returns the label as the system resolves it, such as a localized
		// string resource.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;

		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String appName = "";

		if (packageInfo != null) {
			appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
		}
		return appName;
	}
	/**
	 * @Description 判断当前的网络是否可用 @param @param context @return
	 *              boolean @throws
	 */
	public static boolean isNetWorkAvailable(Context context) {
		// True when an active network exists and reports itself available; no connection test is
		// made.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	public static String getDeviceParams(Context context) {
		if (!TextUtils.isEmpty(uuid)) {
			return uuid;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Without READ_PHONE_STATE nothing is stored and the result is empty. With it, the
			// value is the android id, a hyphen, then the telephony device id. Any exception
			// before the assignment also leaves it empty.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) 
					== PackageManager.PERMISSION_GRANTED) {
				uuid = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID)
						+ "-" + telephonyManager.getDeviceId();
			} else {
				Log.i("uuid can't get because permission isn't allowed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
		}
 
	/**
	 * Determine whether a fast double-click is currently taking place. And set
	 * the flag by yourself.
	 *
	 * <p>
	 * eg:
	 * <pre>
	 *    if (Utils.isFastDoubleClick(500)) {
	 *        return;
	 *    } else {
	 *        flag = true;
	 *    }
	 * </pre></p>
	 *
	 * @param mills double-click the time
	 * @return <em>true</em> for fast double-click, <em>false</em> for not
	 */
	private static long mLastClickTime;
	/**
	 * With mills 500, calls at 0, 300 and 600 ms return false, true, false. 300 is a fast click
	 * measured from 0, and its time is not recorded. 600 - 0 >= 500, so that call is accepted and
	 * becomes the new reference. The timestamp is one static shared by every caller.
	 */
	public static boolean isFastDoubleClick(long mills) {
		long time = System.currentTimeMillis();
		boolean isFastDoubleClick = false;
		if ( (time - mLastClickTime) >= mills){
			isFastDoubleClick =  false;
			mLastClickTime = time;
		}else{
			isFastDoubleClick =  true;
		}
		return isFastDoubleClick;
	}
		/**
	 * @description 获取设备的api等级
	 * 
	 * @return 2.1 级别为7
	 */
	public static int getAPIVersion() {
		// Caches Build.VERSION.SDK_INT, which cannot change while the process runs.
		if (androidApi != 0) {
			return androidApi;
		}
		androidApi = Build.VERSION.SDK_INT;
		return androidApi;
	}
	/**
	 * @Description : 返回Android id @param @param context @return String @throws
	 */
	public static String getAndroidId(Context context) {
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		androidId = Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}
	/**
	 * 是否已插入SIM卡
	 *
	 * @param activity
	 */
	public static boolean readSIMCard(Activity activity) {
		boolean rtn = false;
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY yields true. Every other state, including ones not listed here,
		// keeps false.
		switch (tm.getSimState()) {
			case TelephonyManager.SIM_STATE_ABSENT:
				rtn = false;
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				rtn = false;
				break;
			case TelephonyManager.SIM_STATE_READY:
				rtn = true;
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				rtn = false;
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				rtn = false;
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				rtn = false;
				break;
		}
		return rtn;
	}
	public static String getScreenResolution(Context context) {
		// Computed once per process as width x height in pixels, e.g. 1080x2340; a later rotation
		// does not update the cached string.
		if (!TextUtils.isEmpty(screenResolution)) return screenResolution;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenResolution = "" + dm.widthPixels + "x" + dm.heightPixels;
		return screenResolution;
	}
	/**
	 * 获取手机尺寸
	 * @param context
	 * @return
	 */
	public static String getPhoneDisplay(Context context) {
		// Unlike getScreenResolution, this puts height first with '*' (e.g. 2340*1080) and is not
		// cached. It returns Unknown when the window service or display read throws.
		try {
			DisplayMetrics outMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(outMetrics);
			int width = outMetrics.widthPixels;
			int height = outMetrics.heightPixels;
			
			return height + "*" + width;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Unknown";
	}
	
	/**
	 * 初始化fendatro目录
	 */
	public static void initFendatroDir() {
		// Chooses the directory only and does not create it. The choice is internal files/fendatro
		// when external storage is not mounted, the app-specific external dir on Q and above, and
		// the shared external root below Q.
		File fendatroDir;
		// The unmounted branch and the Q-and-above branch both dereference this context, so
		// ContextHolder must already hold one.
		Context context = ContextHolder.getContext();
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			File rootFileDir = context.getFilesDir();
			fendatroDir = new File(rootFileDir, "fendatro");
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// getExternalFilesDir can return null when shared storage is unavailable. new
				// File(null, name) then yields the relative path fendatro.
				File externalRootFileDir = context.getExternalFilesDir(null);
				fendatroDir = new File(externalRootFileDir, "fendatro");
			} else {
				fendatroDir = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath(), "fendatro");
			}
		}
		mFendatroDir = fendatroDir;
	}

	/** 
     * 获取当前应用的targetSdkVersion
     * 
     * @param context 上下文  
     * @return targetSdkVersion，获取失败时为0  
     */  
    public static int getTargetSdkVersion(Context context) {
    	PackageManager pm = context.getPackageManager();
    	
    	int targetSdkVersion = 0;
    	try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return targetSdkVersion;
    }	
}
