/*
 * Runs QQ login, logout and sharing through the Tencent SDK and reports results back to Lua. A
 * login first restores any saved token into the SDK; the login callback then stores openid, token
 * and lifetime in fields, fetches the user's profile, and finally emits a JSON profile on the Lua
 * thread under the event key that login recorded. Success persists the token with an absolute
 * expiry time in private preferences, while failure and logout clear them. Share results go to Lua
 * as 1 for done, 0 for cancel and -1 for error.
 */
package com.lanveria.entry.qqconnect;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QQConnect implements IThirdPartySdk {

	private final static String QQ_LOGIN_SHARED_PREFERENCE = "qq_login_shared_preference";
	private static QQConnect mInstance = null;
	private static AppActivity mActivity = null;
	private Tencent mTencent = null;
	private QQAuth mQQAuth = null;
    private static final String TAG = QQConnect.class.getSimpleName();
	private QQShare mQQShare = null;
    
    /**
     * Token lifetime in seconds as returned by the login callback; it becomes an absolute time in
     * milliseconds only when saved.
     */
    private long mExpiresIn;
    private String mAccessToken;
    private String mOpenId;
    
    private String mKey; // Lua event key for the login callbacks
    private String mAppId;
    
    private QQConnect(){
    	mActivity = AppGame.mActivity;
		if (mTencent == null) {
			
			mTencent = Tencent.createInstance(AppGame.TencentAppId, mActivity.getApplicationContext());
		}
		if (mQQAuth == null) {
			mQQAuth = QQAuth.createInstance(AppGame.TencentAppId, mActivity.getApplicationContext());
		}
    }
    
    public static QQConnect instance() {
    	if (mInstance == null) {
    		mInstance = new QQConnect();
    	}
    	return mInstance;
    }
    
	/**
	 * Must run before Lua posts the login or logout events; the login event's payload is passed
	 * through as the JSON string that login parses.
	 */
	public void init() {
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_QQ_LOGIN),
				new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						QQConnect.this.login(HandMachine.kQQConnectLogin, (String)data);
					}
				});
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_QQ_LOGOUT),
				new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						QQConnect.this.logout(HandMachine.kQQConnectLogout, "");
					}
				});
	}

	@Override
	public int login(String key, String data) {

		// Stored before anything can fail, so the failure, cancel and success callbacks all report
		// under this key.
		mKey = key;
		try {
			JSONObject jsonObj = new JSONObject(data);
			// Input must be a JSON object with a string appId; otherwise the login is reported as
			// failed and -1 is returned without contacting the SDK.
			mAppId = jsonObj.getString("appId");	
		} catch (JSONException e) {
			onLoginFailed("JSON exception");
			return -1;
		}	
		
		SharedPreferences sharedPref = AppActivity.mActivity.getSharedPreferences(QQ_LOGIN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
    	String savedAccessToken = sharedPref.getString("access_token", "");
    	String savedOpenId = sharedPref.getString("openid", "");
    	long savedExpiresIn = sharedPref.getLong("expires_in", 0);
    	Log.i(TAG, "savedAccessToken = " + (savedAccessToken.equals("") ? "" : "******"));
    	Log.i(TAG, "savedOpenId = " + savedOpenId);
    	Log.i(TAG, "savedExpiresIn = " + savedExpiresIn);
    	// A saved session is restored only when both token and openid exist; the SDK is then given
    	// the remaining lifetime in seconds, e.g. a deadline of now + 7,200,000 ms read 200,000 ms
    	// later gives 7000.
    	if (!savedAccessToken.equals("") && !savedOpenId.equals("")) {
    		mTencent.setOpenId(savedOpenId);
    		mTencent.setAccessToken(savedAccessToken, (savedExpiresIn - System.currentTimeMillis()) / 1000 + "");
    		Log.i(TAG, "second parameter is " + (savedExpiresIn - System.currentTimeMillis()) / 1000);
    	}

		mTencent.login(mActivity, "all", new BaseUiListener());

		return 0;
	}

	/**
	 * Second step of login: asks for the profile with mQQAuth's token and turns it into the map
	 * that Lua receives, with the openid under sitemid.
	 */
	private void getUserInfo() {
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError e) {
				onLoginFailed(e.toString());		
			}

			@Override
			public void onComplete(Object response) {
				Log.i(TAG, "Corvin: in getUserInfo listener. response = " + response);
				JSONObject jsonObject = (JSONObject)response;
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				
				try {
					map.put("access_token", mAccessToken);
					// Any missing profile field aborts the whole success path and reports failure
					// instead.
					map.put("name", jsonObject.getString("nickname").trim());
					map.put("small", jsonObject.getString("figureurl"));
					map.put("middle", jsonObject.getString("figureurl_1"));
					map.put("big", jsonObject.getString("figureurl_2"));
					map.put("gender", jsonObject.getString("gender"));
					map.put("sitemid", mOpenId);
				} catch (JSONException e) {
					onLoginFailed(e.toString());
					e.printStackTrace();
					return;
				}

				JsonUtil json = new JsonUtil(map);
				onLoginSuccessed(json.toString());
			}

			@Override
			public void onCancel() {
				onLoginCanceled();
			}
			
		};
		UserInfo userInfo = new UserInfo(mActivity, mQQAuth.getQQToken());
		userInfo.getUserInfo(listener);
	}
	   
    /**
     * The loading indicator is hidden on the calling thread, while saving and the Lua callback run
     * on the Lua thread, in that order.
     */
    public void onLoginSuccessed(final String data) {
    	Utility.instance.hideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				saveQQLoginStatus(); // 存储qq登录状态
				HandMachine.getHandMachine().luaCallEvent(mKey, data);
			}
		});
		
    }
    
    public void onLoginFailed(final String data) {
    	// Saved credentials are dropped on every failure, so the next login starts without a
    	// restored session.
    	clearQQLoginStatus();
    	Utility.instance.hideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEventFail(mKey, data);
			}
		});
		
    }
    
    public void onLoginCanceled() {
    	Utility.instance.hideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEventCancel(mKey);
			}
		});
		
    }
    
    private void saveQQLoginStatus(){
    	if (mAccessToken == null || mOpenId == null){
    		return;
    	}
		SharedPreferences sharedPref = AppActivity.mActivity.getSharedPreferences(QQ_LOGIN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
    	SharedPreferences.Editor edit = sharedPref.edit();
    	edit.putString("access_token", mAccessToken);
    	edit.putString("openid", mOpenId);
    	// Stores an absolute deadline: for an expires_in of 7776 s saved at time t, the value is t
    	// + 7,776,000 ms.
    	edit.putLong("expires_in", System.currentTimeMillis() + mExpiresIn * 1000);
        // SharedPreferences applies clear before the puts at commit, whatever the call order, so
        // this wipes old entries and keeps the three new ones.
        edit.clear();
        edit.commit();
    }

	private void clearQQLoginStatus() {
		SharedPreferences sharedPref = AppActivity.mActivity.getSharedPreferences(QQ_LOGIN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.clear();
		edit.commit();
	}
	
	@Override
	public int Share(String key, String data) {
		return 0;
	}
	public int pay (String key, String data) {
		return 0;
	}
	public int friend (String key, String data) {
		return 0;
	}
	/**
	 * Clears the stored session before the SDK logout, so a later login will not restore the old
	 * token; always returns 0.
	 */
	public int logout (String key, String data) {
		clearQQLoginStatus();
		LuaEvent.HideLoading();
		if (mTencent != null) {
			mTencent.logout(mActivity);
		}
		return 0;
	}

    public void doShareToQQ(final Bundle params) {  	  	
    	Log.d("Tamsin", "Tamsin: doShareToQQ: shit 1");
    	if (mQQShare == null){
    		mQQShare = new QQShare(mActivity, mQQAuth.getQQToken());
    	}
    	Log.d("Tamsin", "Tamsin: doShareToQQ: shit 2");
	    // The share call is started on a new thread, and its callbacks report 1, 0 or -1 to Lua
	    // through LuaEvent.onShareResult.
	    new Thread(new Runnable() {
	        public void run() {
            	mQQShare.shareToQQ(mActivity, params, new IUiListener() {

					@Override
					public void onError(UiError e) {
						Log.d("Corvin", "Corvin: in onError: " + e.errorMessage);
						LuaEvent.onShareResult(-1);
					}

					@Override
					public void onCancel() {
						Log.d("Corvin", "Corvin: in onCancel: ");
						LuaEvent.onShareResult(0);
					}

					@Override
					public void onComplete(Object result) {
						JSONObject response = (JSONObject)result;
						Log.d("Corvin", "Corvin: in onComplete: " + response.toString());
						LuaEvent.onShareResult(1);
					}
            		
            	});
	        }
	    }).start();
    }
    
    public void doShareToQzone(Bundle bundle) {
    	doShareToQQ(bundle);
    }

	/**
	 * Handles the SDK's login outcome: on success it copies openid, token and lifetime into the
	 * fields and chains to getUserInfo, while error and cancel go straight to the failure and
	 * cancel reporters.
	 */
	private class BaseUiListener implements IUiListener {

		public void onComplete(Object response) {
			Log.i(TAG, "QQ login complete.");
			JSONObject jsonObject = (JSONObject)response;
			try {
				mOpenId = jsonObject.getString("openid");
				mAccessToken = jsonObject.getString("access_token");
				mExpiresIn = jsonObject.getLong("expires_in");
			} catch (JSONException e) {
				onLoginFailed(e.toString());
				e.printStackTrace();
				return;
			}
			getUserInfo();  
		}

		@Override
		public void onError(UiError e) {
			Log.i(TAG, "QQ login error. error = " + e.toString());
			onLoginFailed(e.toString());
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "QQ login canceled");
			onLoginCanceled();
		}
	}

}
