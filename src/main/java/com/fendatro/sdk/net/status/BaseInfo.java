package com.fendatro.sdk.net.status;

import android.content.Context;

/**
 * Values the SDK shares once it is started.
 */
public class BaseInfo {
	/** The app's targetSdkVersion. */
	public static int targetVersion;
	/** The IMEI that getDeviceParams read last. */
	public static String gImei;
	/** The application context. */
	public static Context gContext;
}
