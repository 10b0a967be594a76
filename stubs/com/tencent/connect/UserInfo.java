/*
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (no registry serves it): answers the
 * user-info request with the signed-in user's profile (Tencent.signIn), like a sign-in.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;


public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		Tencent.answer(listener);
	}
}
