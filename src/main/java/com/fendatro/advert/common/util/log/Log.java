package com.fendatro.advert.common.util.log;

/**
 * The advert module's log, written to Android's log.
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
