/*
 * Stand-in for the QQ open SDK's com.tencent.connect.share.QQShare (no registry serves it): a
 * share completes ({"ret":0}) when the run or test gave a QQ user (Tencent.signIn a JSONObject),
 * fails with a UiError given there, and is cancelled when nothing was given.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {
	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Object s = Tencent.signIn;
		if (s instanceof JSONObject) {
			try {
				listener.onComplete(new JSONObject().put("ret", 0));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		} else if (s instanceof UiError)
			listener.onError((UiError) s);
		else
			listener.onCancel();
	}
}
