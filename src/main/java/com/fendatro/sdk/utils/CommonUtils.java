/*
 * Mostly static helpers for an Android SDK covering package and device facts, manifest meta-data,
 * files, dialogs, network state and channel identifiers. Agent and site ids are resolved once and
 * cached in static fields. When BaseInfo.targetVersion is at or above R, the manifest channel
 * (read through MCReader) is tried first, and an empty result falls back to a UTF-8 asset file
 * that defaults to 100000. getDeviceParams likewise caches an androidId-IMEI string in uuid, which
 * setUuid can replace. Every meta-data reader fetches ApplicationInfo with GET_META_DATA, reads
 * the Bundle and maps failures to a fixed default.
 */
package com.fendatro.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.u2020.sdk.mc.Channel;
import com.u2020.sdk.mc.MCReader;
import com.fendatro.SDK;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.json.JsonSerializer;
import com.fendatro.sdk.net.utilss.reflection.ReflectionUtils;
import com.fendatro.sdk.net.utilss.reflection.TypeDiscoverInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class CommonUtils {

	private static final String TAG = "CommonFunctionUtils"; // 打印出来的调试信息的TAG
	/**
	 * Cache for getPackageAgentId. An empty value means unresolved, so an empty result from both
	 * sources is looked up again on the next call.
	 */
	private static String packageAgentId = "";// 渠道包的agentId
	/**
	 * Cache for getPackageSiteId, with the same empty-means-unresolved rule as the agent id.
	 */
	private static String packageSiteId = "";// 渠道包的siteId

	private static String mOutAgentId;
	private static String mOutSiteId;

	/**
	 * @param context
	 * @return 单机版本号
	 */
	public static String getVersion(Context context) {
		// Returns the manifest versionName; the placeholder literal is returned only when looking
		// up the own package throws.
		PackageManager manager = context.getPackageManager();
		String version = "$Revision: df3d962eabe7 $";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			Log.e(TAG,
					"Can not find this application, really strange."
							+ e.toString());
		}
		return version;
	}

	/**
	 * @param context
	 * @return 获取版本号（内部识别号）
	 */
	public static int getVersionCode(Context context) {
		// Remains 0 if the own package cannot be found.
		int versionCode = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * @param file
	 * @param managedContext
	 */
	public static void install(File file, Context managedContext) {
		// Hands the file to the system installer through the package-archive MIME type; NEW_TASK
		// lets a non-Activity context start it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		managedContext.startActivity(intent);
	}

	/**
	 * @param context
	 * @return 退出App
	 */
	public static void exitApp(Context context) {
		// Above Eclair MR1 the user is first sent to the home screen and then the process ends
		// with System.exit(0), so nothing after this call runs. Older versions ask ActivityManager
		// to restart the package instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startMain);
			System.exit(0);
		} else {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(context.getPackageName());
		}
	}

	/**
	 * 获取应用的名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
		// Empty string if the lookup fails, otherwise the label loaded through the package
		// manager.
		String name = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
			name = info.applicationInfo.loadLabel(context.getPackageManager())
					.toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 联网失败弹出窗口
	 * @param activity Activity
	 * @param title 窗口标题
	 * @param msg 窗口提示信息
	 */
	public void netDialog(Activity activity, String title, String msg) {
		// Instance method, unlike the rest, so it needs a CommonUtils object. The dialog cannot be
		// cancelled with back or outside taps, leaving the single button, which only dismisses it.
		AlertDialog.Builder netDialog = new AlertDialog.Builder(activity);
		netDialog.setTitle(title);
		netDialog.setMessage(msg);
		netDialog.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		netDialog.setCancelable(false);
		netDialog.create().show();
	}

	/**
	 * @param context
	 * @return 获取应用的图标
	 */
	public static Drawable getAppIcon(Context context) {
		PackageManager pm = context.getPackageManager();
		// Stays null when the lookup fails.
		Drawable icon = null;
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			icon = info.applicationInfo.loadIcon(context.getPackageManager());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}

	/**
	 * @param activity
	 * @return 获取系统API版本号
	 */
	public static int getAPIVersion(Activity activity) {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 检验网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no default network exists, which counts as
		// unavailable.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable();
	}

	/**
	 * @param activity
	 * @return SIM卡是否处于就绪状态
	 */
	public static boolean readSIMCard(Activity activity) {
		boolean simReady = false;
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Only SIM_STATE_READY gives true; every other state, including values not listed, keeps
		// the false default.
		switch (tm.getSimState()) { // getSimState()取得sim的状态 有下面6中状态
		case TelephonyManager.SIM_STATE_ABSENT:
			simReady = false;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			simReady = false;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			simReady = false;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			simReady = false;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			simReady = false;
			break;
		case TelephonyManager.SIM_STATE_READY:
			simReady = true;
			break;
		}
		return simReady;
	}

	/**
	 * @param dialog
	 * @return Dialog 不为空且正在显示时关闭
	 */
	public static void cancelDialog(Dialog dialog) {
		// Null or hidden dialogs are ignored, so this may be called unconditionally during
		// cleanup.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * @param dir
	 * @return 判断目录是否为空目录，删除在判断目录
	 */
	public static void deleteDir(String dir) {
		// File.delete only removes empty directories, so the tree is cleared depth-first before
		// the directory itself. Missing paths and plain files are left untouched.
		File dirfile = new File(dir);
		if (dirfile.exists() && dirfile.isDirectory()) {
			if (dirfile.listFiles().length == 0) {
				dirfile.delete();
			} else {
				File[] files = dirfile.listFiles();
				for (int i = 0; i < files.length; i++) {
					// A subdirectory is emptied and removed by the recursive call, so the delete
					// that follows on it just returns false.
					if (files[i].isDirectory()) {
						deleteDir(files[i].getAbsolutePath());
					}
					files[i].delete();
				}
				dirfile.delete();
			}
		}
	}

	/**
	 * @param dir
	 * @return 清空不删除目录
	 */
	public static void deleteSubFile(String dir) {
		// Clears the contents but keeps the directory: child directories go through deleteDir and
		// files are deleted directly.
		File dirfile = new File(dir);
		if (dirfile.exists() && dirfile.isDirectory()) {
			for (File f : dirfile.listFiles()) {
				if (f.isDirectory()) {
					deleteDir(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
		}
	}

	/**
	 * @param url
	 * @return 下载网络图片保存到缓存目录，并返回Drawable
	 */
	public static Drawable loadImageFrom(Context context, String url) {
		Drawable d = null;
		// A null url returns null before any file work.
		if (null == url) {
			return null;
		}
		String fileName = "";
		if (url != null || url.length() != 0) {
			// The cache name is the last path segment, e.g. .../img/a.png is cached as a.png, so
			// URLs ending in the same segment share one cache file.
			fileName = url.substring(url.lastIndexOf('/') + 1);
		}
		File file = new File(context.getCacheDir(), fileName);
		// An existing cache file is decoded without any network access.
		if (file.exists() && file.isFile()) {
			d = Drawable.createFromPath(file.toString());
		} else {
			try (FileOutputStream out = new FileOutputStream(file);
					InputStream in = new URL(url).openStream()) {
				int c;
				// Copies byte by byte from the URL stream into the cache file, then decodes that
				// file.
				while ((c = in.read()) != -1)
					out.write(c);
				out.close();

				d = Drawable.createFromPath(file.toString());
			} catch (Exception exception) {
				exception.printStackTrace();
				// On any failure the partial file is removed and the method returns null, so a
				// later call downloads again instead of decoding a truncated entry.
				file.delete();
			}
		}
		return d;
	}

	/**
	 * @param buff
	 *            Map集合
	 * @parm encoding 编码
	 * @return 拼接字符串
	 */
	public static String getRequestData(Map<String, String> buff, String encoding) {
		// Joins entries as key=value&..., URL-encoding only the values with the given encoding;
		// e.g. {a: "x y"} with UTF-8 gives a=x+y. Order follows the map's iteration order.
		StringBuffer sb = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : buff.entrySet()) {
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encoding))
						.append("&");
			}
			// Drops the trailing &; for an empty map this throws, and the catch returns an empty
			// string.
			sb.deleteCharAt(sb.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * @return 当前手机分辨率。
	 */
	public static String getPhoneDisplay(Context ctx) {
		try {
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager manager = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			int height = metric.heightPixels;
			// Height comes first, e.g. 1920*1080 for a display 1080 wide and 1920 high; any
			// exception yields Unknown.
			return height + "*" + width;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Unknown";
	}

	/**
	 * @param timeout
	 * @return 按钮短时间内按两次时判断标识
	 */
	private static long mLastClickTime; // 临界状态时间timeout内的第一次

	/**
	 * One static timestamp is shared by all callers. Returns false and records the time when at
	 * least timeout ms have passed since the last accepted click, otherwise true without updating
	 * it. E.g. with timeout 500, clicks at t, t+300 and t+600 give false, true, false.
	 */
	public static boolean isFastDoubleClick(long timeout) {
		long time = System.currentTimeMillis();
		if (time - mLastClickTime >= timeout) {
			mLastClickTime = time;
			return false;
		}
		return true;
	}

	/**
	 * @return 获StringIP
	 */
	public static String getStringIPAdress(Context ctx) {
		long address = getIPAdress(ctx);
		long a4 = (address >> 24) & 0xFF;
		long a3 = (address >> 16) & 0xFF;
		long a2 = (address >> 8) & 0xFF;
		long a1 = address & 0xFF;
		return a1 + "." + a2 + "." + a3 + "." + a4;
	}

	/**
	 * @return 获IP
	 */
	public static long getIPAdress(Context ctx) {
		WifiManager wifiManager = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A zero Wi-Fi address is replaced by 1001. Negative int addresses widen to negative
		// longs, which the byte masking in getStringIPAdress still splits per octet.
		if (wifiInfo.getIpAddress() == 0)
			return 1001L;
		return wifiInfo.getIpAddress();
	}

	public static long ip2int(String ip) {
		String[] items = ip.split("\\.");
		return Long.valueOf(items[0]) << 24 | Long.valueOf(items[1]) << 16
				| Long.valueOf(items[2]) << 8 | Long.valueOf(items[3]);
	}

	/**
	 * @param context
	 * @return 获取该安卓应用的多渠道版本号中agent参数
	 */
	public static String getAgentId(Context context) {
		// Delegates to the cached resolution in getPackageAgentId.
		return getPackageAgentId(context);
	}

	/**
	 * 
	 * 获取渠道包的agentId，获取后缓存
	 * @param context
	 * @return agentId
	 */
	public static String getPackageAgentId(Context context) {
		// A cached non-empty value skips both lookups; the asset file is the fallback on every
		// path.
		if (!TextUtils.isEmpty(packageAgentId)) {
			Log.i("packageAgentId exits : " + packageAgentId + " return");
			return packageAgentId;
		}
		if (BaseInfo.targetVersion >= Build.VERSION_CODES.R) {// targetVersion为30及以上时优先从渠道包配置中获取
			packageAgentId = getSignAgentId(context);// 从渠道包配置中获取渠道
			if (TextUtils.isEmpty(packageAgentId)) {// 如果渠道包获取不到，则从assets获取
				packageAgentId = getAssetAgentId(context);
			}
		} else {// targetVersion低于30时直接从assets获取
			packageAgentId = getAssetAgentId(context);
		}

		return packageAgentId;
	}

	/**
	 * 
	 * 获取渠道包的siteId，获取后缓存
	 * @param context
	 * @return siteId
	 */
	public static String getPackageSiteId(Context context) {
		if (!TextUtils.isEmpty(packageSiteId)) {
			Log.i("packageAgentId exits : " + packageSiteId + " return");
			return packageSiteId;
		}
		if (BaseInfo.targetVersion >= Build.VERSION_CODES.R) {// targetVersion为30及以上时优先从渠道包配置中获取
			packageSiteId = getSignSiteId(context);// 从渠道包配置中获取渠道
			if (TextUtils.isEmpty(packageSiteId)) {// 如果渠道包获取不到，则从assets获取
				packageSiteId = getAssetSiteId(context);
			}
		} else {// targetVersion低于30时直接从assets获取
			packageSiteId = getAssetSiteId(context);
		}

		return packageSiteId;
	}

	/**
	 * @param context
	 * @return 从assets的fendatroGameConfig.ini获取agent参数 ,找不到返回100000
	 */
	private static String getAssetAgentId(Context context) {
		// This default survives only when opening or reading the asset throws.
		String agentId = "100000";
		AssetManager am = context.getAssets();
		InputStream fis = null;
		try {
			fis = am.open("fendatroGameConfig.ini");
			// The buffer is sized from available() and filled by one read, and the bytes are not
			// trimmed, so a trailing newline in the asset becomes part of the id.
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			fis.close();
			agentId = new String(buffer, "UTF-8");
		} catch (IOException e) {
			Log.i(e.getMessage());
		}
		return agentId;
	}

	/**
	 * @param context
	 * @return 从渠道包配置中获取site参数 ,找不到返回空串
	 */
	public static String getSignSiteId(Context context) {
		// A missing FENDATRO_CHANNELID gives 0 here, so only the channel ids 1 and 68 consult
		// MCReader. Every other case returns "", which sends callers to the asset file.
		int channelId = getIntFromMateData(context,
				"FENDATRO_CHANNELID");
		if (channelId == 1
				|| channelId == 68) {
			// A null channel from MCReader also ends in the empty-string result.
			Channel channel = MCReader.getChannel(context);

			if (channel != null)
				return String.valueOf(channel.getSiteID());
		}
		return "";
	}

	/**
	 * @param context
	 * @return 从渠道包配置中获取agent参数 ,找不到返回空串
	 */
	public static String getSignAgentId(Context context) {
		// Same channel gate as getSignSiteId; yields the channel's agent id as a decimal string,
		// or empty.
		int channelId = getIntFromMateData(context,
				"FENDATRO_CHANNELID");
		if (channelId == 1
				|| channelId == 68) {
			Channel channel = MCReader.getChannel(context);

			if (channel != null)
				return String.valueOf(channel.getAgentID());
		}
		return "";
	}

	/**
	 * @param context
	 * @return 从assets的fendatroGamePlace.ini获取site参数 ,找不到返回100000
	 */
	private static String getAssetSiteId(Context context) {
		// Mirrors getAssetAgentId for the site asset, with the same default and untrimmed content.
		String siteId = "100000";
		AssetManager am = context.getAssets();
		InputStream fis = null;
		try {
			fis = am.open("fendatroGamePlace.ini");
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			fis.close();
			siteId = new String(buffer, "UTF-8");
		} catch (IOException e) {
			Log.i(e.getMessage());
		}
		return siteId;
	}

	/**
	 * @param context
	 * @return 获取该安卓应用的多渠道版本号中site参数
	 */
	public static String getSiteId(Context context) {
		return getPackageSiteId(context);
	}

	/**
	 * @param context
	 * @return 从assets的fendatroCtrlType.ini获取控制类型，找不到返回login,logout
	 */
	public static String getControlType(Context context) {
		// Default used when the asset is absent; here the exception is dropped without logging,
		// unlike in the agent and site readers.
		String controlType = "login,logout";
		AssetManager am = context.getAssets();
		try {
			InputStream fis = am.open("fendatroCtrlType.ini");
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			fis.close();
			controlType = new String(buffer, "UTF-8");
		} catch (IOException e) {
		}
		return controlType;
	}

	/**
	 * @return 将sdk版本号转为数串
	 */
	public static String getSdkVersionInt() {

		String sdkversion = "1.9.7";

		// Drops the dots, so 1.9.7 becomes 197.
		return sdkversion.replace(".", "");

	}

	/**
	 * 
	 * @param context
	 * @return 将安卓版本号转为数串
	 */
	public static String getVersionInt(Context context) {
		String version = "$Revision: df3d962eabe7 $";
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
			// E.g. a versionName of 2.10.3 becomes 2103; the placeholder is returned unchanged if
			// the lookup throws.
			version = version.replace(".", "");
		} catch (NameNotFoundException e) {
			Log.e(TAG,
					"Can not find this application, really strange."
							+ e.toString());
		}
		return version;
	}

	public static Object getObjectFromMateData(Context context, String keyname) {
		// Stays null when there is no meta-data bundle, the key is missing or the lookup throws.
		Object object = null;
		PackageManager packagemanager = context.getPackageManager();
		try {
			ApplicationInfo applicationinfo = packagemanager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = applicationinfo.metaData;
			if (bundle != null) {
				object = bundle.get(keyname);
			}
		} catch (Exception e) {
			return object;
		}

		return object;
	}

	public static String getStringFromMateData(Context context, String keyname) {
		String value = "";
		PackageManager packagemanager = context.getPackageManager();
		try {
			ApplicationInfo applicationinfo = packagemanager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = applicationinfo.metaData;
			if (bundle != null) {
				// Any stored type is turned into text with toString, so an integer entry such as
				// 68 comes back as the text 68; missing keys leave the empty string.
				if (bundle.get(keyname) != null)
					value = bundle.get(keyname).toString();
			}
		} catch (Exception e) {
			return value;
		}
		return value;
	}

	public static boolean getBooleanFromMateData(Context mActivity,
			String keyName) {
		// Missing keys read as false.
		return getBooleanFromMateData(mActivity, keyName, false);

	}

	public static boolean getBooleanFromMateData(Context mActivity,
			String keyName, boolean defValue) {
		// Without a meta-data bundle the result is false, not defValue; an exception also gives
		// false.
		boolean value = false;
		PackageManager packagemanager = mActivity.getPackageManager();
		try {
			ApplicationInfo applicationinfo = packagemanager
					.getApplicationInfo(mActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = applicationinfo.metaData;
			if (bundle != null) {
				value = bundle.getBoolean(keyName, defValue);
			}
		} catch (Exception e) {
			return false;
		}

		return value;
	}

	public static int getIntFromMateData(Context context, String keyname) {
		// Three results: -1 when the app has no meta-data bundle; 0 when the key is missing, is
		// not an int, or the lookup throws; otherwise the stored int.
		int intvalue = -1;
		PackageManager packagemanager = context.getPackageManager();

		try {
			ApplicationInfo applicationinfo = packagemanager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = applicationinfo.metaData;
			if (bundle != null) {
				intvalue = bundle.getInt(keyname, 0);

			}
		} catch (Exception e) {
			intvalue = 0;
		}
		return intvalue;
	}

	public static long getLongFromMateData(Context context, String keyname) {
		// Same three-way result as getIntFromMateData. An entry stored as an integer rather than a
		// long is not converted by Bundle.getLong, so it also reads as 0.
		long longValue = -1;
		PackageManager packagemanager = context.getPackageManager();
		try {
			ApplicationInfo applicationinfo = packagemanager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = applicationinfo.metaData;
			if (bundle != null) {
				longValue = bundle.getLong(keyname, 0);

			}
		} catch (Exception e) {
			longValue = 0;
		}
		return longValue;

	}

	/**
	 * 
	 * @param context
	 * @param packageName
	 * @return 判断该包名是否安装
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// An absent package makes getPackageInfo throw NameNotFoundException, which leaves
			// installed false.
			PackageInfo packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				installed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installed;
	}

	public static Object jsonToObject(TypeDiscoverInfo info, String json) throws Exception {
		// Passes the output of JsonSerializer.deSerialize, together with info, to
		// ReflectionUtils.buildStrongTypeObject; exceptions from either step reach the caller.
		return ReflectionUtils.buildStrongTypeObject(info, new JsonSerializer().deSerialize(json));
	}

	public static String getDeviceParams(Context context) {

		// Once built, or set through setUuid, the cached id is returned without re-reading the
		// device.
		if (!TextUtils.isEmpty(uuid)) {
			return uuid;
		}

		Log.i("uuid is null, go get it");

		Context mContext = context;

		// A null context falls back to the SDK's application.
		if (context == null) {
			mContext = SDK.getInstance().application;
		}

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String androidId, IMEI;
		androidId = Settings.System.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		IMEI = "";
		try {

			// IMEI is read without a check below M, only with READ_PHONE_STATE from M up to before
			// Q, and never from Q on, where it stays empty.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {// android6.0至android10以下需要权限
				if (ActivityCompat.checkSelfPermission(mContext,
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					IMEI = tm.getDeviceId();
				} else {
					Log.i("attempt to get imei, but permission disallowed");
				}
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 小于android6.0
				IMEI = tm.getDeviceId();
			} else {
				Log.i("it is above or equal android 10 , can't get imei");
			}
			// Publishes the IMEI, possibly empty, to BaseInfo.gImei. An exception while reading
			// skips this and keeps IMEI empty.
			BaseInfo.gImei = IMEI;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("excepiton rised when getting imei");
		}
		// Format is androidId-IMEI, so an unavailable IMEI leaves the id ending in a bare hyphen.
		uuid = androidId + "-" + IMEI;

		return uuid;
	}

	/**
	 * Cache read by getDeviceParams and overwritten by setUuid; setting it to an empty string
	 * makes the next getDeviceParams call rebuild it.
	 */
	private static String uuid = "";
	private static String imei = "";

	public static void setUuid(String uuid) {
		CommonUtils.uuid = uuid;
	}

	public static String getImei(Context context) {
		if (!TextUtils.isEmpty(imei)) {
			return imei;
		}
		String IMEI = "";
		// The TelephonyManager comes from BaseInfo.gContext or else the SDK application, while the
		// permission check uses the context argument.
		Context mContext = BaseInfo.gContext;
		if (mContext == null) {
			mContext =  SDK.getInstance().application;
		}
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				// Without READ_PHONE_STATE, or if reading throws, the result is an empty string.
				IMEI = tm.getDeviceId();
			} else {
				Log.i("imei can't get because permission isn't allowed");
				IMEI = "";
			}
		} catch (Exception e) {
			Log.i("excepiton rised when getting imei");
			e.printStackTrace();
		}

		return IMEI;
	}

}
