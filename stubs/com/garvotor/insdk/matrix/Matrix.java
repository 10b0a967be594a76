/*
 * Stand-in for the 360 sign-in SDK's com.garvotor.insdk.matrix.Matrix (no registry serves it).
 * invokeActivity answers the callback with what the run or test set as the user's sign-in in
 * signIn, the SDK's answer text (e.g. {"error_code":0,"content":{"code":"..."}}); when nothing
 * was given the user cancels ({"error_code":-1}). The app key is the manifest's meta-data
 * QHOPENSDK_APPKEY; the channel is the default one.
 */
package com.garvotor.insdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garvotor.sdk.protocols.IDispatcherCallback;

public class Matrix {
	/** The user's 360 sign-in, as the SDK's answer text; null: the user cancels. */
	public static String signIn;

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("QHOPENSDK_APPKEY");
		} catch (Exception e) {
			return null;
		}
	}

	public static String getChannel() {
		return "default";
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		callback.onFinished(signIn != null ? signIn : "{\"error_code\":-1,\"error_msg\":\"cancel\"}");
	}
}
