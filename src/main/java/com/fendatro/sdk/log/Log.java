/*
 * Wraps android.util.Log: e logs under the caller's tag and i under the fixed one, with null
 * messages printed as null.
 */
package com.fendatro.sdk.log;

/**
 * The SDK's log, written to Android's log.
 */
public class Log {
	private static final String TAG = "fendatro";

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}
}
