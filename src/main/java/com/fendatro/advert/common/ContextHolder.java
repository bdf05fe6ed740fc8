/*
 * Keeps one static context for the advert module. Every setContext call also reruns the
 * working-folder choice, so calling it again after the storage state changes picks the folder
 * anew.
 */
package com.fendatro.advert.common;

import android.content.Context;

import com.fendatro.advert.common.util.CommonUtils;

/**
 * Holds the advert module's context. The app sets it once at start with its application context.
 */
public class ContextHolder {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	/** Sets the context and chooses the working folder, CommonUtils.mFendatroDir. */
	public static void setContext(Context context) {
		ContextHolder.context = context;
		CommonUtils.initFendatroDir();
	}
}
