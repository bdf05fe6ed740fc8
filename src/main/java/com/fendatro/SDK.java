/*
 * Singleton the app starts once; init keeps the Application and copies it and its targetSdkVersion
 * into BaseInfo's static fields.
 */
package com.fendatro;

import android.app.Application;

import com.fendatro.sdk.net.status.BaseInfo;

/**
 * The SDK's entry point. The app starts it once from its Application with itself.
 */
public class SDK {
	private static final SDK instance = new SDK();

	public Application application;

	public static SDK getInstance() {
		return instance;
	}

	/**
	 * Keeps the application and the app's targetSdkVersion, which decides where the channel ids
	 * come from.
	 */
	public void init(Application application) {
		this.application = application;
		BaseInfo.gContext = application;
		// The target is read once, here, so a later change to it takes effect only when init runs
		// again.
		BaseInfo.targetVersion = application.getApplicationInfo().targetSdkVersion;
	}
}
