/*
 * Bridges a third-party account SDK's login into the game's Lua layer. init must run first: it
 * stores the activity and registers HandMachine listeners for the login and logout events. login
 * reads appSecret from a JSON parameter, then opens the SDK's container screen through
 * Matrix.invokeActivity. It uses the switch-account intent when an authorization code is already
 * held, and the login intent otherwise. Both SDK callbacks parse the returned JSON into
 * authorizationCode, and loginResponse reports success or failure to Lua under the key that login
 * stored in mKey.
 */
package com.lanveria.entity.qihoo360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;
import com.lanveria.util.SimUtil;
import com.garvotor.insdk.activity.ContainerActivity;
import com.garvotor.insdk.matrix.Matrix;
import com.garvotor.sdk.protocols.IDispatcherCallback;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login360 implements IThirdPartySdk {
	private static final String TAG = "Login360";
	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static Login360 mInstance = null;
	/**
	 * Activity used to build intents and launch SDK screens; it stays null until init runs.
	 */
	private static Activity mContext = null;
	private static String NAME = "Qihoo360";
	private String appSecret;
	/**
	 * Last info JSON built by loginResponse; it is static, so all instances share it.
	 */
	private static String Qihoo360InfoData = "";
	private String appkey;
	/**
	 * Stays null until a callback parses a code. Once set, it steers every later login call to the
	 * switch-account flow, and logout does not clear it.
	 */
	private String authorizationCode;
	private static final String AUTH_CODE = "code";
	private static final String Qihoo360_LOGIN_SHARED_PREFERENCE = "QiHoo360LoginSharedPreference";
	private String mAccessToken;
	private long mExpiresIn;
	/**
	 * Lua event key from the latest login call; success and failure are both reported under it.
	 */
	private String mKey;

	/**
	 * Receives the login screen's result; an empty, unparsable or error result leaves
	 * authorizationCode null, so loginResponse reports failure.
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			authorizationCode = parseAuthorizationCode(data);
			loginResponse();
		}
	};

	/**
	 * Handles the switch-account result exactly like the login result.
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			authorizationCode = parseAuthorizationCode(data);
			loginResponse();
		}
	};

	public static Login360 instance() {
		if (mInstance == null) {
			mInstance = new Login360();
		}
		return mInstance;
	}

	public String getName() {
		return NAME;
	}

	public void init() {
		Log.i(TAG, "Login360-->>init()");
		mContext = AppActivity.mActivity;
		// arg must be the JSON string that login parses; the logout listener below ignores its
		// arg.
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_QIHOO360_LOGIN),
				new HandMachine.EventFunc() {
					@Override
					public void run(Object arg) {
						Log.i(TAG, "init()-->>login");
						login("QiHoo360Login", (String) arg);
					}
				});
		HandMachine.getHandMachine().addEventListener(
				Integer.valueOf(HandMachine.HANDLER_QIHOO360_LOGOUT), new HandMachine.EventFunc() {
					@Override
					public void run(Object arg) {
						logout("QiHoo360Ligout", "");
					}
				});
	}

	/**
	 * hideLoading runs as soon as invokeActivity returns, not when the user finishes signing in.
	 */
	protected void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		/** 总代理分配的应用key，必填 */
		appkey = Matrix.getAppKey(mContext);
		/** 总代理分配的渠道号，必填 */
		Matrix.invokeActivity(mContext, getLoginIntent(isLandScape, isBgTransparent, appkey,
				Matrix.getChannel()), mLoginCallback);
		Utility.instance.hideLoading();
	}

	private Intent getLoginIntent(boolean isLandScape,
			boolean isBgTransparent, String appKey, String appChannel) {
		Bundle bundle = new Bundle();
		/** landscape -- this field specifies ui style is landscape or portrait */
		bundle.putBoolean("screen_orientation", isLandScape);
		/** login_bg_transparent -- this field specifies background is transparent or not */
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		/** response_type -- this field specifies response type as an authorization code */
		bundle.putString("response_type", AUTH_CODE);
		/** imei -- device id of this device */
		bundle.putString("app_imei", SimUtil.getDeviceId());
		/** version name -- version name of this app */
		bundle.putString("app_version", Matrix.getAppVersionName(mContext));
		/** app_key -- appkey which distributed by total agent */
		bundle.putString("app_key", appKey);
		/** app_channel -- appchannel which distributed by total agent */
		bundle.putString("app_channel", appChannel);
		// This function code (1, against 14 in getSwitchAccountIntent) is the only extra the two
		// intents set differently.
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Returns null for empty input, a nonzero error_code or malformed JSON. For example,
	 * {"error_code":0,"content":{"code":"abc"}} yields "abc", and a missing error_code reads as 0.
	 */
	private String parseAuthorizationCode(String json) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(json)) {
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(json);
				int errorCode = responseJson.optInt("error_code");
				if (errorCode == 0) {
					JSONObject content = responseJson
							.optJSONObject("content");
					authorizationCode = content
							.optString("code");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return authorizationCode;
	}

	protected void doSdkSwitchAccount(boolean isLandScape,
			boolean isBgTransparent) {
		appkey = Matrix.getAppKey(mContext);
		Matrix.invokeActivity(mContext, getSwitchAccountIntent(isLandScape, isBgTransparent),
				mAccountSwitchCallback);
	}

	private Intent getSwitchAccountIntent(boolean isLandScape,
			boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", AUTH_CODE);
		bundle.putString("app_imei", SimUtil.getDeviceId());
		bundle.putString("app_version", Matrix.getAppVersionName(mContext));
		bundle.putString("app_key", appkey);
		bundle.putString("app_channel", Matrix.getChannel());
		bundle.putInt("function_code", 14);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * A TreeMap keeps the keys in sorted order: appkey, appsecret, authorCode.
	 */
	private void loginResponse() {
		if (authorizationCode == null) {
			onLoginFailed("authorizationCode null");
			return;
		}
		TreeMap<String, Object> infoMap = new TreeMap<String, Object>();
		infoMap.put("authorCode", authorizationCode);
		infoMap.put("appkey", appkey);
		infoMap.put("appsecret", appSecret);
		Qihoo360InfoData = new JsonUtil(infoMap).toString();
		onLoginSuccessed(Qihoo360InfoData);
	}

	/**
	 * hideLoading runs on the calling thread, while the save step and the Lua event are queued
	 * together on the Lua thread.
	 */
	public void onLoginSuccessed(final String infoData) {
		Utility.instance.hideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				save360LoginStatus();
				HandMachine.getHandMachine().luaCallEvent(mKey, infoData);
			}
		});
	}

	/**
	 * The stored preferences are cleared before Lua is told of the failure.
	 */
	public void onLoginFailed(final String failMsg) {
		clear360LoginStatus();
		Utility.instance.hideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEventFail(mKey, failMsg);
			}
		});
	}

	private void save360LoginStatus() {
	}

	/**
	 * Removes every entry in the named preferences file; commit writes synchronously.
	 */
	private void clear360LoginStatus() {
		SharedPreferences preferences = AppActivity.mActivity
				.getSharedPreferences("qiHoo360Login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * param must be JSON with both appKey and appSecret, or the call fails with -1. Both launch
	 * methods overwrite appkey with Matrix.getAppKey, so of the parsed values only appSecret
	 * reaches loginResponse.
	 */
	@Override
	public int login(String key, String param) {
		JSONObject jsonResult = null;
		mKey = key;
		try {
			jsonResult = new JSONObject(param);
			appkey = jsonResult.getString("appKey");
			appSecret = jsonResult.getString("appSecret");
		} catch (JSONException e1) {
			onLoginFailed("JSON exception");
			return -1;
		}

		if (authorizationCode != null) {
			doSdkSwitchAccount(true, false);
		} else {
			doSdkLogin(true, false);
		}

		// 0 means only that the SDK flow started; the outcome arrives later through the callbacks.
		return 0;
	}

	@Override
	public int Share(String key, String param) {
		return 0;
	}

	@Override
	public int pay(String key, String priceName) {
		return 0;
	}

	@Override
	public int friend(String key, String friendName) {
		return 0;
	}

	@Override
	public int logout(String key, String param) {
		clear360LoginStatus();
		LuaEvent.HideLoading();
		return 0;
	}

}
