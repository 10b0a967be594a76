/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (no registry serves it). A sign-in
 * answers with what the run or test set as the user's sign-in in signIn: a JSONObject (openid,
 * access_token, expires_in, and the profile: nickname, figureurl, figureurl_1, figureurl_2,
 * gender) completes, a UiError fails, nothing cancels.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Tencent {
	/** The user's QQ sign-in: a JSONObject, a UiError, or null (the user cancels). */
	public static Object signIn;

	private String mOpenId;
	private String mAccessToken;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
	}

	/**
	 * Answers before returning; the QQ SDK answers only after its sign-in screen closes.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		answer(listener);
		return 0;
	}

	/** Answers the listener with the sign-in that was set: done, failed or cancelled. */
	public static void answer(IUiListener listener) {
		Object s = signIn;
		if (s instanceof JSONObject)
			listener.onComplete(s);
		else if (s instanceof UiError)
			listener.onError((UiError) s);
		else
			listener.onCancel();
	}

	public void logout(Context context) {
		mOpenId = null;
		mAccessToken = null;
	}
}
