/*
 * Static wrappers that send reporter messages to android.util.Log under one fixed tag.
 * String.valueOf turns a null message or throwable into the text null, and the throwable variants
 * also pass the throwable on for its stack trace.
 */
package com.fendatro.reporter.util;

import android.util.Log;

/**
 * The reporter's log, written to Android's log.
 */
public class Logger {
    private static final String TAG = "fendatro-reporter";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable throwable) {
        Log.w(TAG, String.valueOf(msg), throwable);
    }
}
