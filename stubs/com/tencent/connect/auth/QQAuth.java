/*
 * Stand-in for the QQ open SDK's com.tencent.connect.auth.QQAuth (no registry serves it): holds
 * the app's QQToken.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken mToken = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
