/*
 * Connects a Lua game layer to Android services: Lua calls static methods that read their
 * arguments from named dictionaries through AppActivity.dict_get_*, then either write a result
 * back with dict_set_* before returning, post work to the UI thread through runOnUIThread, or
 * queue a Message on AppActivity's handler with a HandMachine id. The other direction runs through
 * the on* methods, most of which queue a step on the Lua thread that fills a dictionary and then
 * calls a NativeEvent function. State shared across calls lives in static fields: socket servers
 * and clients in maps keyed by counters that start above 1048576, download listeners keyed by URL,
 * a few result slots, and the thread and flag used by runOnUIThread. A result Lua reads right
 * after its call must be written before the method returns; work that is posted or queued only
 * reaches Lua later through a callback.
 */
package com.lanveria.made;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.lanveria.download.ResumableDownloadManager;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ShareUtil;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.net.BroadCastHelper;
import com.lanveria.net.Broadcast;
import com.lanveria.net.Client;
import com.lanveria.net.Packet;
import com.lanveria.net.Server;
import com.lanveria.patchupdate.ApkInstall;
import com.lanveria.patchupdate.ApkMerge;
import com.lanveria.patchupdate.PatchUpdateDir;
import com.lanveria.thirdpart.Umen;
import com.lanveria.util.MD5Util;
import com.lanveria.util.SimUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the maps, counters and flags declared here, and
 * there is no instance to reset between uses.
 */
public class LuaEvent {

	static public boolean isLuaBackToJava = false;

	public static void init() {
		String imagePath = AppActivity.mActivity.mImagePath;
		if (imagePath != null) {
			SDTools.batchSaveBmp(AppActivity.mActivity, imagePath);
		}
	}

	/**
	 * Reads text, font name, size and width limit from the getTextBounds dictionary, with 0 for a
	 * missing size or limit. Only the width of the measured Rect is written back as result; its
	 * height is not reported.
	 */
	public static void getTextBounds() {
		String src = AppActivity.dict_get_string("getTextBounds", "text");
		String fontName = AppActivity.dict_get_string("getTextBounds",
				"fontName");
		int sz = AppActivity.dict_get_int("getTextBounds", "fontSize", 0);
		int width = AppActivity.dict_get_int("getTextBounds", "widthLimit", 0);
		Rect r = AppBitmap.getTextBounds(src, fontName, sz, width);
		AppActivity.dict_set_int("getTextBounds", "result", r.width());
	}

	/**
	 * Fills the app_info dictionary in one synchronous pass from AppGame constants,
	 * android.os.Build fields and SimUtil lookups, so Lua can read every key as soon as the call
	 * returns. debug goes through dict_set_int as 1 or 0.
	 */
	public static void InitAppInfo() {
		AppActivity.dict_set_string("app_info", "product", AppGame.productName);
		AppActivity.dict_set_string("app_info", "project", AppGame.projectName);
		AppActivity.dict_set_string("app_info", "target_platform",
				AppGame.targetPlatform);
		AppActivity.dict_set_string("app_info", "bundle_version",
				AppGame.versionName);
		AppActivity.dict_set_int("app_info", "version_code",
				AppGame.versionCode);

		AppActivity.dict_set_string("app_info", "os_version",
				Build.VERSION.RELEASE);
		AppActivity.dict_set_string("app_info", "device_name", Build.MODEL);
		AppActivity.dict_set_string("app_info", "version_sdk",
				Build.VERSION.SDK);
		AppActivity.dict_set_int("app_info", "debug",
				AppActivity.isDebug() ? 1 : 0);

		AppActivity.dict_set_string("app_info", "mac_address",
				SimUtil.getLocalMacAddress());

		// The value stored as device_imsi is whatever SimUtil.getSimOperator returns;
		// getSubscriberId further down reports the same call under SimSubscriberId.
		String deviceImsi = SimUtil.getSimOperator();
		AppActivity.dict_set_string("app_info", "device_imsi", deviceImsi);
		AppActivity.dict_set_string("app_info", "phone_num",
				SimUtil.getPhoneNumbers());

		// Concatenating with an empty string stores the toString form of dim, whatever its numeric
		// type.
		AppActivity.dict_set_string("app_info", "phone_dim", AppActivity.dim
				+ "");

		AppActivity.dict_set_string("app_info", "cpu_type",
				AppActivity.getCpuType());

	}

	/**
	 * Sending is queued on the Lua thread, so this message reaches the handler only after work
	 * already queued on that thread has run. It carries only its what code and no data.
	 */
	public static void CloseStartScreen() {
		Log.i("Time", "lua close start screen");
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 3;
				AppActivity.getHandler().sendMessage(message);
			}
		});
	}

	/**
	 * HideLoading runs at once on the calling thread, while the handler message is deferred
	 * through the Lua thread queue, so the loading view is already hidden before the dialog
	 * message is even sent.
	 */
	public static void CloseLoadDialog() {
		Log.i("Time", "lua close loading dialog");
		HideLoading();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 7;
				AppActivity.getHandler().sendMessage(message);
			}
		});
	}

	/**
	 * Missing keys fall back to id 1000 and 1 ms. ClearOSTimeout uses the same default id, so a
	 * timer set without an id can be cleared without one.
	 */
	public static void SetOSTimeout() {
		int id = AppActivity.dict_get_int("OSTimeout", "id", 1000);

		int timeout = AppActivity.dict_get_int("OSTimeout", "ms", 1);

		AppGame.SetTimeout(id, timeout);

	}

	public static void ClearOSTimeout() {
		int id = AppActivity.dict_get_int("OSTimeout", "id", 1000);

		AppGame.ClearTimeout(id);

	}

	/**
	 * Unlike the message-based logins, this hands the event to HandMachine synchronously on the
	 * calling thread, with an empty parameter string.
	 */
	public static void GuestZhLogin() {

		HandMachine.getHandMachine().handle(HandMachine.GUESTZH_LOGIN, "");

	}

	public static void PhoneNumLogin() {
		Log.i("phoneNumLogin", "To LuaEvent.java PhoneNumLogin");
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_PHONENUM_LOGIN, "");

	}

	/**
	 * The credentials JSON is written to the QiHoo360Login dictionary before QiHoo360LoginRunnable
	 * is posted, so it is already in place whenever that runnable runs. wait is false, so control
	 * returns to Lua at once.
	 */
	public static void QiHoo360Login() {
		Log.i("Pellam", "To QiHoo360Login");
		String Qihoo360data = String.format(
				"{\"appKey\":\"%s\",\"appSecret\":\"%s\"}",
				AppGame.QiHoo360AppKey, AppGame.QiHoo360AppScrect);
		AppActivity.dict_set_string("QiHoo360Login", "QiHoo360Login",
				Qihoo360data);
		runOnUIThread(false, new QiHoo360LoginRunnable());

		return;

	}

	public static void QiHoo360Logout() {
		sendMessage("QiHoo360Ligout", HandMachine.HANDLER_QIHOO360_LOGOUT);
		return;
	}

	/**
	 * Two hops: runOnUIThread posts a runnable to the handler, and that runnable then queues a
	 * second handler message with kFBLogin, so the login message is handled in a later handler
	 * turn than the posted runnable.
	 */
	public static void FBLogin() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				sendMessage("FBLogin", SMSG.kFBLogin);
			}
		});
	}

	/**
	 * The four values are placed between literal quotes by String.format, e.g. a key k and secret
	 * s give {"appKey":"k","appScrect":"s",...}. The write happens synchronously before
	 * SinaLoginRunnable is posted, which shareToWeibo relies on.
	 */
	public static void SinaLogin() {
		String Sinadata = String
				.format("{\"appKey\":\"%s\",\"appScrect\":\"%s\",\"payId\":\"%s\",\"redirectUrl\":\"%s\"}",
						AppGame.SinaAppKey, AppGame.SinaAppSecret, AppGame.SinaPayId,
						AppGame.SinaRedirectUrl);
		AppActivity.dict_set_string("SinaLogin", "SinaLogin", Sinadata);
		runOnUIThread(false, new SinaLoginRunnable());

	}

	/**
	 * Same shape as SinaLogin, with only the app id in the JSON.
	 */
	public static void QQConnectLogin() {
		String QQdata = String.format("{\"appId\":\"%s\"}", AppGame.TencentAppId);
		AppActivity.dict_set_string("QQConnectLogin", "QQConnectLogin", QQdata);
		runOnUIThread(false, new QQConnectLoginRunnable());

	}

	/**
	 * Logouts carry no new payload: sendMessage puts whatever HandMachine.getParm returns for the
	 * key into the Bundle.
	 */
	public static void QQLogout() {
		sendMessage("QQConnectLogout", HandMachine.HANDLER_QQ_LOGOUT);
	}

	public static void RenRenLogin() {
		String RenRendata = String.format(
				"{\"appKey\":\"%s\",\"appSecret\":\"%s\",\"appId\":\"%s\"}",
				AppGame.RenRenAppKey, AppGame.RenRenAppSecret, AppGame.RenRenAppId);
		AppActivity
				.dict_set_string("RenRenLogin", "RenRenLogin", RenRendata);
		runOnUIThread(false, new RenRenLoginRunnable());

	}

	public static void RenRenLogout() {
		sendMessage("RenRenLogout", HandMachine.HANDLER_RENRNE_LOGOUT);

	}

	/**
	 * Each pay entry point from here to StartTeleLuomaPay has this same shape: copy json_data into
	 * the IAPPayInfo/IAPPayInfo entry, then send with key IAPPayInfo. Only the numeric message id
	 * differs, and that id alone selects which handler branch runs.
	 */
	public static void AlixPaySimple() {

		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");

		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);

		sendMessage("IAPPayInfo", 180);

	}

	public static void AlixPaySimpleStandard() {

		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");

		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);

		sendMessage("IAPPayInfo", 183);

	}

	public static void StartUnionPay() {

		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");

		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);

		sendMessage("IAPPayInfo", 185);

	}

	public static void StartHuaFuBaoPay() {

		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");

		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);

		sendMessage("IAPPayInfo", 189);

	}

	public static void StartWxPay() {
		String wxdata = AppActivity.dict_get_string("IAPPayInfo", "json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", wxdata);
		sendMessage("IAPPayInfo", 145);
	}

	public static void StartMobilePay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", 190);
	}

	public static void StartMMSMSPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", 213);
	}

	public static void StartCMCCPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", 31);
	}

	public static void StartWoPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", 144);
	}

	public static void StartUnicomLuomaPay() {
		String unicomLuomadata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");
		AppActivity
				.dict_set_string("IAPPayInfo", "IAPPayInfo", unicomLuomadata);
		sendMessage("IAPPayInfo", 146);
	}

	public static void StartTelecomPay() {
		String alixdata = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", alixdata);
		sendMessage("IAPPayInfo", 193);
	}

	public static void startEgamePay() {
		String egameDataString = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo", egameDataString);
		sendMessage("IAPPayInfo", 214);
	}

	public static void StartTeleLuomaPay() {
		String TeleLuomaDataString = AppActivity.dict_get_string("IAPPayInfo",
				"json_data");
		AppActivity.dict_set_string("IAPPayInfo", "IAPPayInfo",
				TeleLuomaDataString);
		sendMessage("IAPPayInfo", 215);
	}

	/**
	 * Sent on the calling thread straight to the handler with no Bundle, not queued through the
	 * Lua thread; updateVersion below works the same way.
	 */
	public static void Exit() {
		Message message = new Message();
		message.what = HandMachine.HANDLER_EXIT;
		AppActivity.getHandler().sendMessage(message);

	}
	/**
	 * Handled synchronously through HandMachine.handle with an empty parameter, as are setBgMusic
	 * and setBgSound.
	 */
	public static void Version_sync() {
		HandMachine.getHandMachine().handle(HandMachine.VERSION, "");

	}
	public static void updateVersion() {
		Message message = new Message();
		message.what = HandMachine.UPDATEVERSION;
		AppActivity.getHandler().sendMessage(message);
	}

	public static void setBgMusic() {
		HandMachine.getHandMachine().handle(HandMachine.SETMUSIC, "");
	}

	public static void setBgSound() {
		HandMachine.getHandMachine().handle(HandMachine.SETSOUND, "");
	}

	public static void SinaLogout() {
		// Only an explicit uninstall flag of 1 triggers HANDLER_SINA_LOGOUT. Any other value does
		// nothing.
		if (1 == AppActivity.dict_get_int("SinaLogout", "uninstall", 0)) {
			HandMachine.getHandMachine().handle(HandMachine.HANDLER_SINA_LOGOUT, "");
		}
	}

	/**
	 * Differs from UploadImage below only in letter case: this one sends HANDLER_SAVE_IMAGE
	 * through sendMessage, while UploadImage posts a Utility upload to the UI thread.
	 */
	public static void UpLoadImage() {
		sendMessage("UploadImage", HandMachine.HANDLER_SAVE_IMAGE);
	}

	/**
	 * Repacks the two values as one JSON string, e.g. imgUrl u and imgName n become
	 * {"imgUrl":"u","imgName":"n"}, stored under DownloadImage/DownloadImage before the message is
	 * sent.
	 */
	public static void DownloadImage() {
		String imgUrl = AppActivity.dict_get_string("DownloadImage", "imgUrl");
		String imgName = AppActivity
				.dict_get_string("DownloadImage", "imgName");

		String imageData = String.format(
				"{\"imgUrl\":\"%s\",\"imgName\":\"%s\"}", imgUrl, imgName);
		AppActivity.dict_set_string("DownloadImage", "DownloadImage", imageData);
		sendMessage("DownloadImage", HandMachine.HANDLER_DOWNLOAD_IMAGE);
	}
	/**
	 * Same as DownloadImage but with the DownloadImage2 dictionary and HANDLER_DOWNLOAD_IMAGE2, so
	 * the two kinds of request keep separate argument slots.
	 */
	public static void DownloadImageExt() {
		String imgUrl = AppActivity.dict_get_string("DownloadImage2", "imgUrl");
		String imgName = AppActivity
				.dict_get_string("DownloadImage2", "imgName");

		String imageData = String.format(
				"{\"imgUrl\":\"%s\",\"imgName\":\"%s\"}", imgUrl, imgName);
		AppActivity.dict_set_string("DownloadImage2", "DownloadImage2", imageData);
		sendMessage("DownloadImage2", HandMachine.HANDLER_DOWNLOAD_IMAGE2);
	}

	/**
	 * The Bundle holds one string, data, taken from HandMachine.getParm(key) at send time. Callers
	 * that need a payload write the dictionary entry named after the key just before the call, as
	 * the pay methods do with IAPPayInfo.
	 */
	public static void sendMessage(String key, int msgID) {
		String data = HandMachine.getHandMachine().getParm(key);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.what = msgID;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}
	/**
	 * All named events share message id HandMachine.HANDMACHINE_STRING. The handler tells them
	 * apart by the "event" string, and the payload Bundle is nested under "data". A null payload
	 * is allowed, as closeZxingView passes.
	 */
	public static void sendMessage(String event_string, Bundle data){
    	Message msg = new Message();
    	Bundle bundle = new Bundle();
    	bundle.putBundle("data", data);
    	bundle.putString("event", event_string);
    	msg.what = HandMachine.HANDMACHINE_STRING;
    	msg.setData(bundle);
    	AppActivity.getHandler().sendMessage(msg);	
	}

    /**
     * Sends a caller-built Bundle unchanged under a raw id; data may be null, as
     * ExitAppOnBackground passes when it cancels.
     */
    public static void sendMessage(int message_id, Bundle data){
    	Message msg = new Message();
    	msg.what = message_id;
    	msg.setData(data);
    	AppActivity.getHandler().sendMessage(msg);
	}
    
    /**
     * Thread that called runOnUIThread, kept only for the length of that call and reset to null
     * when it returns; it is also the object whose monitor the waiting loop uses.
     */
    public static 	Thread mLuaThread;
    
    /**
     * Queued on the Lua thread so NativeEvent.onBecomeActive runs there, whichever thread reports
     * the change; resignActive does the same for onResignActive.
     */
    public static void becomeActive() {
    	AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onBecomeActive");
			}
    	});
    }
    public static void resignActive() {
    	AppActivity.mActivity.runOnLuaThread(new Runnable() {
    		@Override
    		public void run() {
    			AppActivity.call_lua("NativeEvent.onResignActive");
    		}
    	});
    }

	/**
	 * Set true at the start of every runOnUIThread call and cleared either at once when wait is
	 * false or by the posted runnable after it finishes when wait is true. One flag serves all
	 * calls.
	 */
	public static 	Boolean	mThreadWait = false;
    /**
     * Posts runnable to AppActivity's handler and, when wait is true, blocks the caller until it
     * has finished. With wait true the caller must not be the thread that runs the handler's
     * queue, since the posted runnable could then only run after this method returns.
     */
    public static void runOnUIThread(boolean wait, final Runnable runnable) {
    	mLuaThread = Thread.currentThread();
    	mThreadWait = true;
    	AppActivity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				// Only the waiting form clears the flag from the posted side; with wait false the
				// caller has already cleared it before this runs.
				if(wait) {
					mThreadWait = false;
				}
			}
		});
    	
    	// Nothing in this class notifies mLuaThread, so wait(10) works as a 10 ms timed sleep and
    	// the loop polls mThreadWait: a runnable finishing 25 ms after posting is seen on the
    	// third wake, about 30 ms in.
    	if(wait) {
        	try {
				while(true) {
					synchronized (mLuaThread) {
						mLuaThread.wait(10);
					}
					if(!mThreadWait) {
						break;
					}
				}
			} catch (InterruptedException e) {
				// On interruption the waiting stops and the interrupt status is restored, so the
				// method can return before the runnable has run.
				Thread.currentThread().interrupt();
			}
    	}
    	else {
    		mThreadWait = false;
    	}
    	mLuaThread = null;
    }
    
    
    
	/**
	 * Any nonzero mask, not only 1, turns masking on; a missing key reads as 0, no mask.
	 */
	public static void ShowLoading() {
		int mask = AppActivity.dict_get_int("ShowLoading", "mask", 0);
		Utility.instance.showLoading(mask != 0);
	}
    
    public static void HideLoading() {
    	Utility.instance.hideLoading();
    }
	
	/**
	 * Result slots shared across calls: GoBackWebView stores its can-go-back answer in
	 * mBooleanResult before writing it to Lua.
	 */
	public static Boolean mBooleanResult = false;
	/**
	 * Holds the last brightness read by GetDeviceBrightness; the starting 255 would convert there
	 * to (255 - 25) / 230 = 1.0.
	 */
	public static int mIntegerResult = 255;
	public static double mDoubleResult = 0.0;
	public static int mViewHandle = 0;

	/**
	 * The handle is allocated on the calling thread, so it can be returned synchronously even
	 * though the web view itself is created later on the UI thread.
	 */
	public static void NewWebView() {
		final int x = AppActivity.dict_get_int("NewWebView", "x", 0);
		final int y = AppActivity.dict_get_int("NewWebView", "y", 0);
		final int width = AppActivity.dict_get_int("NewWebView", "width", 0);
		final int height = AppActivity.dict_get_int("NewWebView", "height", 0);
		
		final int handle = Utility.instance.newViewHandle();//new ViewHandle
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.newWebView(handle, x, y, width, height);
			}
		});

		// Lua gets the handle before the posted newWebView has run. Later calls such as
		// SetWebViewUrl or ShowView post to the same handler, and posts without delay run in
		// order, so they come after the creation.
		AppActivity.dict_set_int("NewWebView", "handle", handle);
	}
	
	/**
	 * Reads its geometry from the NewWebView dictionary rather than one of its own name, and
	 * writes the handle back there too.
	 */
	public static void NewFullScreenWebView() {
		final int x = AppActivity.dict_get_int("NewWebView", "x", 0);
		final int y = AppActivity.dict_get_int("NewWebView", "y", 0);
		final int width = AppActivity.dict_get_int("NewWebView", "width", 0);
		final int height = AppActivity.dict_get_int("NewWebView", "height", 0);

		final int handle = Utility.instance.newViewHandle();//new ViewHandle
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.newFullScreenWebView(handle, x, y, width, height);
			}
		});

		AppActivity.dict_set_int("NewWebView", "handle", handle);
	}

	public static void newBackButton() {
		
		final int x = AppActivity.dict_get_int("newBackButton", "x", 0);
		final int y = AppActivity.dict_get_int("newBackButton", "y", 0);
		final int width = AppActivity.dict_get_int("newBackButton", "width", 0);
		final int height = AppActivity.dict_get_int("newBackButton", "height", 0);
		
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.newBackButton(x, y, width, height);
			}
		});
	}
	public static void hideBackButton() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {	
				Utility.instance.hideBackButton();
			}
		});	
	}
	
	/**
	 * All five values are read and captured before posting, so the runnable uses them as they were
	 * at call time; a missing handle reads as 0.
	 */
	public static void changeWebViewPosAndSize() {
		final int handle = AppActivity.dict_get_int("changeWebViewPosAndSize", "handle", 0);
		final int x = AppActivity.dict_get_int("changeWebViewPosAndSize", "x", 0);
		final int y = AppActivity.dict_get_int("changeWebViewPosAndSize", "y", 0);
		final int width = AppActivity.dict_get_int("changeWebViewPosAndSize", "width", 0);
		final int height = AppActivity.dict_get_int("changeWebViewPosAndSize", "height", 0);

		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {	
				Utility.instance.changeWebViewPosAndSize(handle, x, y, width, height);		
			}
		});	
	}
	
	/**
	 * Builds the geometry as JSON with every number quoted as a string: x 10, y 20, width 300,
	 * height 400 give {"x":"10","y":"20","h":"400","w":"300"}.
	 */
	public static void openZxingView() {
		int x = AppActivity.dict_get_int("openZxingView", "x", 0);
		int y = AppActivity.dict_get_int("openZxingView", "y", 0);
		int w = AppActivity.dict_get_int("openZxingView", "width", 0);
		int h = AppActivity.dict_get_int("openZxingView", "height", 0);
		String json = "{\"x\":\"" + x + "\",\"y\":\"" + y + 
				"\",\"h\":\"" + h + "\",\"w\":\"" + w +"\"}";
		
		// The JSON is nested one level: sendMessage's outer Bundle holds this Bundle under data,
		// and this Bundle holds the JSON under its own data key.
		Bundle bundle = new Bundle();
    	bundle.putString("data", json);
    	sendMessage("kOpenZxingView", bundle);
		
	}
	
	public static void closeZxingView() {
		
		sendMessage("kCloseZxingView", null);
	}
	/**
	 * Both the dictionary write and the Lua call run in one queued step on the Lua thread, so Lua
	 * reads a result set in that same step whatever thread reported the decode.
	 */
	public static void onZxingDecodeSuccess(final String result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("onZxingDecodeSuccess", "result", result);
				AppActivity.call_lua("NativeEvent.onZxingDecodeSuccess");
			}
		});
	}
	
	/**
	 * Deletion is posted, so the view stays until the handler reaches it; a missing handle is
	 * passed on as 0.
	 */
	public static void DelView() {
		final int handle = AppActivity.dict_get_int("DelView", "handle", 0);		
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.delView(handle);
			}
		});
	}
	
	public static void SetWebViewUrl() {
		final int handle = AppActivity.dict_get_int("SetWebViewUrl", "handle", 0);
		final String url = AppActivity.dict_get_string("SetWebViewUrl", "url");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.setWebViewUrl(handle, url);
			}
		});
	}
	
	public static void onBackButtonClick() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onBackButtonClick");
			}
		});
	}
	
	/**
	 * canGoBackWebView is asked synchronously on the calling thread, so result (1 or 0) is ready
	 * when the call returns, while the navigation itself is posted. When the answer is 0 nothing
	 * is posted and onWebViewGoBack does not fire.
	 */
	public static void GoBackWebView() {
		final int handle = AppActivity.dict_get_int("GoBackWebView", "handle", 0);
		mBooleanResult = false;
		mBooleanResult = Utility.instance.canGoBackWebView(handle);
		AppActivity.dict_set_int("GoBackWebView", "result", (mBooleanResult?1:0));
		if(mBooleanResult) {
			runOnUIThread(false, new Runnable() {
				@Override
				public void run() {
					// onWebViewGoBack runs only after goBackWebView returns and then queues its
					// Lua notice, so Lua hears of the go-back after the web view has been told to
					// navigate.
					Utility.instance.goBackWebView(handle);
					onWebViewGoBack(handle);
				}
			});
		}
	}
	public static void onWebViewGoBack(final int handle) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onWebViewGoBack", "handle", handle);
				AppActivity.call_lua("NativeEvent.onWebViewGoBack");
			}
		});

	}
	/**
	 * Writes to the WebViewDidFinishLoad dictionary, without the on prefix the Lua function has;
	 * handle and result are set before the call.
	 */
	public static void onWebViewDidFinishLoad(final int handle, final int result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("WebViewDidFinishLoad", "handle", handle);
				AppActivity.dict_set_int("WebViewDidFinishLoad", "result", result);
				AppActivity.call_lua("NativeEvent.onWebViewDidFinishLoad");
			}
		});
	}
	
	public static void onWebViewShouldStartLoad(final int handle, final String url) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("WebViewShouldStartLoad", "handle", handle);
				AppActivity.dict_set_string("WebViewShouldStartLoad", "request", url);
				AppActivity.call_lua("NativeEvent.onWebViewShouldStartLoad");
			}
		});
	}
	/**
	 * The return value is fixed at false and is returned before the queued Lua call runs, so
	 * NativeEvent.shouldOverrideUrlLoading is a notice only and its outcome does not reach this
	 * return.
	 */
	public static boolean shouldOverrideUrlLoading(final int handle, final String url) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("shouldOverrideUrlLoading", "handle", handle);
				AppActivity.dict_set_string("shouldOverrideUrlLoading", "request", url);
				AppActivity.call_lua("NativeEvent.shouldOverrideUrlLoading");
			}
		});
		return false;
	}
	
	public static void ShowView() {
		final int handle = AppActivity.dict_get_int("ShowView", "handle", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.showView(handle);
			}
		});
		
	}
	public static void HideView() {
		final int handle = AppActivity.dict_get_int("HideView", "handle", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.hideView(handle);
			}
		});
		
	}

	public static void DeviceShake() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.deviceShake();
			}
		});
		
	}
	
	/**
	 * The event name goes straight to Umen.event on the calling thread, without posting.
	 */
	public static void FlurryEvent() {
		String eventName = AppActivity.dict_get_string("FlurryEvent", "eventName");
		Umen.event(eventName);
	}
	public static void FlurryUser() {
		return;
	}
	public static void FlurryError() {
		String type = AppActivity.dict_get_string("FlurryError", "type");
		String error = AppActivity.dict_get_string("FlurryError", "error");
		Umen.error(error);
	}
	/**
	 * Read synchronously on the calling thread and stored as a double under a key of the same name
	 * as the dictionary.
	 */
	public static void GetBatteryLevel() {
		AppActivity.dict_set_double("GetBatteryLevel", "GetBatteryLevel", Utility.instance.getBatteryInfo());
	}
	public static void ExitApp() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.exitApp();
			}
		});
	}
	public static void killProcess(){
		runOnUIThread(false, new Runnable(){
			@Override
			public void run() {
				Utility.instance.killProcess();			
			}			
		});
	}
	/**
	 * Runs on the calling thread, not through runOnUIThread.
	 */
	public static void addShortcut() {
		Utility.instance.addShortcut();
	}
	/**
	 * close becomes a boolean by != 0, so any nonzero value sets it. The four strings are read
	 * before posting, so the runnable uses the values present at call time.
	 */
	public static void ShowAlert() {
		final String title = AppActivity.dict_get_string("ShowAlert", "title");
		final String content = AppActivity.dict_get_string("ShowAlert", "content");
		final String cancelBut = AppActivity.dict_get_string("ShowAlert", "cancelBut");
		final String okBut = AppActivity.dict_get_string("ShowAlert", "okBut");
		final int close = AppActivity.dict_get_int("ShowAlert", "close", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.showAlert(title, content, cancelBut, okBut, close!=0);
			}
		});
	}
	public static void HitAlert() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.hitAlert();
			}
		});
	}
	
	/**
	 * Unlike most on* callbacks, this writes the dictionary and calls Lua on the calling thread
	 * rather than queuing on the Lua thread. A null result is stored as an empty string.
	 */
	public static void onKeyDown(final String key, final String result) {
		AppActivity.dict_set_string("KeyDown", "key", key);
		AppActivity.dict_set_string("KeyDown", "result", (result == null)?"":result);
		AppActivity.call_lua("NativeEvent.onKeyDown"); 
	}
	/**
	 * A null imgPath is stored as an empty string; imgUrl is passed on as given so Lua can match
	 * the completion to its request.
	 */
	public static void onImageDownloadComplete(final String imgUrl, final String imgPath) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("ImageDownloadComplete", "imgUrl", imgUrl);
				AppActivity.dict_set_string("ImageDownloadComplete", "imgPath", (imgPath == null)?"":imgPath);
				AppActivity.call_lua("NativeEvent.onImageDownloadComplete"); 
				
			}
		});
	}
	
	/**
	 * The six strings form a flat Bundle that sendMessage nests under data with the event
	 * FBSendFeed, so the handler reads them one level down.
	 */
	public static void SendFeedFB() {
		String name = AppActivity.dict_get_string("SendFeedFB", "name");
		String link = AppActivity.dict_get_string("SendFeedFB", "link");
		String caption = AppActivity.dict_get_string("SendFeedFB", "caption");
		String description = AppActivity.dict_get_string("SendFeedFB", "description");
		String pic = AppActivity.dict_get_string("SendFeedFB", "pic");
		String message = AppActivity.dict_get_string("SendFeedFB", "message");
		
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("link", link);
		bundle.putString("caption", caption);
		bundle.putString("description", description);
		bundle.putString("pic", pic);
		bundle.putString("message", message);
		sendMessage("FBSendFeed", bundle);
		
	}
	/**
	 * No message is sent here: the strings and the rectangle given by x, y, w and h go to
	 * ShareUtil.creatShareBmp with the event name SinaSendFeed. SendFeedQQ and SendFeedRenRen
	 * follow the same shape with their own keys.
	 */
	public static void SendFeedSina() {
		String name = AppActivity.dict_get_string("SendFeedSina", "name");
		String url = AppActivity.dict_get_string("SendFeedSina", "link");
		String message = AppActivity.dict_get_string("SendFeedSina", "message");
		int left = AppActivity.dict_get_int("SendFeedSina", "x", 0);
		int top = AppActivity.dict_get_int("SendFeedSina", "y", 0);
		int w = AppActivity.dict_get_int("SendFeedSina", "w", 0);
		int h = AppActivity.dict_get_int("SendFeedSina", "h", 0);
		
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("url", url);
		bundle.putString("message", message);
		ShareUtil.creatShareBmp("SinaSendFeed", bundle, left, top, w, h);
		return;
	}
	public static void SendFeedQQ() {
		String url = AppActivity.dict_get_string("SendFeedQQ", "link");
		String message = AppActivity.dict_get_string("SendFeedQQ", "message");
		int left = AppActivity.dict_get_int("SendFeedQQ", "x", 0);
		int top = AppActivity.dict_get_int("SendFeedQQ", "y", 0);		
		int w = AppActivity.dict_get_int("SendFeedQQ", "w", 0);
		int h = AppActivity.dict_get_int("SendFeedQQ", "h", 0);
		
		Bundle bundle = new Bundle();
		// The same message text is stored under both title and comment.
		bundle.putString("title", message);
		bundle.putString("url", url);
		bundle.putString("comment", message);
		ShareUtil.creatShareBmp("QQSendFeed", bundle, left, top, w, h);
		return;
	}
	public static void SendFeedRenRen() {
		String url = AppActivity.dict_get_string("SendFeedRenRen", "link");
		String message = AppActivity.dict_get_string("SendFeedRenRen", "message");
		int left = AppActivity.dict_get_int("SendFeedRenRen", "x", 0);
		int top = AppActivity.dict_get_int("SendFeedRenRen", "y", 0);		
		int w = AppActivity.dict_get_int("SendFeedRenRen", "w", 0);
		int h = AppActivity.dict_get_int("SendFeedRenRen", "h", 0);
		
		Bundle bundle = new Bundle();
		// Message and link are joined with no separator, so abc and def give abcdef.
		bundle.putString("message", message + url);
		ShareUtil.creatShareBmp("RenRenSendFeed", bundle, left, top, w, h);
		return;
	}
	public static void SendFeedWx() {

    	String url 		= AppActivity.dict_get_string("SendFeedWx", "url");
    	String appid 	= AppActivity.dict_get_string("SendFeedWx", "appid");
    	String message 	= AppActivity.dict_get_string("SendFeedWx", "message");

    	// JSONObject.quote adds the surrounding quotes and escapes, so the format has none around
    	// %s: a message hi"there becomes "hi\"there".
    	String Wxdata = String.format("{\"url\":%s,\"appid\":%s,\"message\":%s}",
				JSONObject.quote(url), JSONObject.quote(appid), JSONObject.quote(message));
		// The share payload goes into the isWxAvailable entry, the same slot isWxAvailable uses,
		// and that key is what sendMessage reads; a later isWxAvailable call overwrites it.
		AppActivity.dict_set_string("isWxAvailable", "isWxAvailable", Wxdata);
		sendMessage("isWxAvailable", HandMachine.HANDLER_WX_SHARE);
		return ;
    }

	/**
	 * appid is placed between literal quotes by String.format rather than through JSONObject.quote
	 * as in SendFeedWx.
	 */
	public static void isWxAvailable() {

		String appid 		= AppActivity.dict_get_string("isWxAvailable", "appid");

		String Wxdata = String.format("{\"appid\":\"%s\"}",appid);
		AppActivity.dict_set_string("isWxAvailable", "isWxAvailable", Wxdata);
		sendMessage("isWxAvailable", HandMachine.HANDLER_WX_AVAILABLE);

		return ;
	}
	
	/**
	 * result is passed through as given; Lua reads it from the SendFeed dictionary.
	 */
	public static void onSendFeed(final int result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("SendFeed", "result", result);
				AppActivity.call_lua("NativeEvent.onSendFeed"); 
				
			}
		});
	}

	/**
	 * A new AppHttpPost is made for each call and Execute is called on it from the calling thread.
	 */
	public static void HttpPost() {
		
		AppHttpPost request = new AppHttpPost();
		request.Execute();
	}
	
	/**
	 * butIndex is passed through as given, with no mapping of buttons here.
	 */
	public static void onAlertButtonClick(final int butIndex) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("AlertButtonClick", "butIndex", butIndex);
				AppActivity.call_lua("NativeEvent.onAlertButtonClick"); 
				
			}
		});
	}
	
	/**
	 * Only force exactly 1 counts as forced: 0 or 2 both pass false to updateApp.
	 */
	public static void UpdateApp() {
		final String url = AppActivity.dict_get_string("UpdateApp", "url");
		final int force = AppActivity.dict_get_int("UpdateApp", "force", 0);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.updateApp(url, force == 1);
			}
		});
	}
	
	public static void RebootApp() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.rebootApp();
			}
		});
	}
	
	public static void PopupErrorDialog() {
		final String msg = AppActivity.dict_get_string("PopupErrorDialog", "msg");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.popupErrorDialog(msg);
			}
		});
	}
	
	/**
	 * url and data are read before posting, so the upload uses the values current at call time.
	 */
	public static void UploadImage() {
		final String url = AppActivity.dict_get_string("UploadImage", "url");
		final String data = AppActivity.dict_get_string("UploadImage", "data");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.uploadImage(url, data);
			}
		});
	}
	/**
	 * All three values are written before NativeEvent.onImageUploadComplete runs; path and
	 * resultData go through as given.
	 */
	public static void onImageUploadComplete(final int result, final String path, final String resultData){
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("ImageUploadComplete", "result", result);
				AppActivity.dict_set_string("ImageUploadComplete", "path", path);
				AppActivity.dict_set_string("ImageUploadComplete", "jsonData", resultData);
				AppActivity.call_lua("NativeEvent.onImageUploadComplete"); 
			}
		});
	}
	public static void onDumpFileUpload(final int result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onDumpFileUpload", "result", result);
				AppActivity.call_lua("NativeEvent.onDumpFileUpload"); 
	
			}
		});
	}
	public static void IAPGetProductCount() {
		AppActivity.dict_set_int("IAPGetProductCount", "count", 0);
	}
	
	public static void IAPSetSiteMid() {
	}
	
	/**
	 * The digest is computed synchronously by UtilTool.encodeString with the algorithm name SHA1
	 * and written to output before returning; its text form is whatever that method produces.
	 */
	public static void sha1() {
		final String src = AppActivity.dict_get_string("sha1", "input");
        String result = UtilTool.encodeString("SHA1", src);

		AppActivity.dict_set_string("sha1", "output", result);
	}
	
	public static void OpenUrl() {
		final String url = AppActivity.dict_get_string("OpenUrl", "url");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.openUrl(url);
			}
		});
		
	}

	/**
	 * The URL travels in Message.obj rather than in a Bundle, so the handler for HANDLER_GETGZ
	 * must read obj.
	 */
	public static void GetContentFromGZURL() {
		final String url = AppActivity.dict_get_string("GetContentFromGZURL", "url");
		Message message = new Message();
		message.what = HandMachine.HANDLER_GETGZ;
		message.obj = url;
		AppActivity.getHandler().sendMessage(message);

	}

	public static void SetDeviceBrightness() {
		// A missing value reads as 0, which maps to the lowest level, 25.
		double value = AppActivity.dict_get_double("SetDeviceBrightness", "value", 0);
		//trans to android value: 25~255
		final int brightness = 25 + (int)(230 * value);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.setBrightness(brightness);
			}
		});
	}
	
	/**
	 * Waits for the posted getBrightness read, so the value converted below is the current one.
	 */
	public static void GetDeviceBrightness() {
		runOnUIThread(true, new Runnable() {
			@Override
			public void run() {
				
				mIntegerResult = Utility.instance.getBrightness();
			}
		});
		
		// Inverse of the mapping in SetDeviceBrightness: a reading of 140 gives (140 - 25) / 230 =
		// 0.5.
		double value = (double)mIntegerResult;
		if(value > 25) {
			value -= 25;
			value /= 230;
		}
		else {
			// Readings at or below the 25 floor report 0, so 20 and 25 both give 0.
			value = 0;
		}
		AppActivity.dict_set_double("GetDeviceBrightness", "value", value);
	}
	
	/**
	 * Open servers by handle; an entry is added when a server is opened and removed only by
	 * DelServer.
	 */
	private static HashMap<Integer, Server> mServerMap = new HashMap<Integer, Server>();
	/**
	 * Counter for server handles, raised before each use, so the first handle is 1048577 and
	 * handle 0 never names a server.
	 */
	private static int mServerHandle = 1024 * 1024;
	/**
	 * Port 0, which a missing key also reads as, writes result 0 and creates nothing. On success
	 * handle is written but result is not. The listener is attached and the server stored before
	 * open() runs, so it is in place when the server starts.
	 */
	public static void NewServer() {
		int port = AppActivity.dict_get_int("NewServer", "port", 0);
		if(port == 0) {
			AppActivity.dict_set_int("NewServer", "result", 0);
		}
		else {
			mServerHandle ++;
			final int handle = mServerHandle;
			Server server = new Server(port);
			server.setServerListener(new ServerListenerImpl(handle));
			mServerMap.put(mServerHandle, server);
			AppActivity.dict_set_int("NewServer", "handle", handle);
			server.open();
		}
	}
	
	/**
	 * Handle 0 returns without writing result. An unknown handle writes result 0; a known one is
	 * closed, removed and reported as 1, so deleting it twice gives 1 and then 0.
	 */
	public static void DelServer() {
		int handle = AppActivity.dict_get_int("DelServer", "handle", 0);
		if(handle == 0) {
			return;
		}
		else {
			Server server = mServerMap.get(handle);
			if(server == null) {
				AppActivity.dict_set_int("DelServer", "result", 0);
			}
			else {
				server.close();
				mServerMap.remove(handle);
				AppActivity.dict_set_int("DelServer", "result", 1);
			}
		}
	}

	/**
	 * Open clients by handle, added by NewClient and removed by DelClient.
	 */
	static HashMap<Integer, Client> mClientMap = new HashMap<Integer, Client>();
	/**
	 * Starts at the same 1048576 as the server counter but counts on its own, so a client and a
	 * server can share a handle number; each map is only searched with its own kind.
	 */
	static int mClientHandle = 1024 * 1024;
	/**
	 * Each client gets its own SocketListenerImpl bound to its handle, so socket events can name
	 * the client they came from.
	 */
	public static void SetClientListener(Client client, final int handle) {
		client.setSocketListener(new SocketListenerImpl(handle));
	}
	
	/**
	 * There is no port check, unlike NewServer: a handle is allocated and written for every call.
	 * The listener is attached after the map and dictionary writes but before open(), so it is set
	 * when the connection starts.
	 */
	public static void NewClient() {
		String ip = AppActivity.dict_get_string("NewClient", "ip");
		int port = AppActivity.dict_get_int("NewClient", "port", 0);
		mClientHandle ++;
		int handle = mClientHandle;
		Client client = new Client(ip, port);
		mClientMap.put(handle, client);
		AppActivity.dict_set_int("NewClient", "handle", handle);
		SetClientListener(client, handle);
		client.open();
	}
	
	/**
	 * result 0 for an unknown or already deleted handle, 1 after close and removal.
	 */
	public static void DelClient() {
		int handle = AppActivity.dict_get_int("DelClient", "handle", 0);
		Client client = mClientMap.get(handle);
		if(client == null) {
			AppActivity.dict_set_int("DelClient", "result", 0);
		}
		else {
			client.close();
			mClientMap.remove(handle);
			AppActivity.dict_set_int("DelClient", "result", 1);
		}
	}
	
	/**
	 * result 1 only means the packet was handed to client.send; it says nothing of delivery.
	 */
	public static void ClientSend() {
		int handle = AppActivity.dict_get_int("ClientSend", "handle", 0);
		Client client = mClientMap.get(handle);
		if(client == null) {
			AppActivity.dict_set_int("ClientSend", "result", 0);
		}
		else {
			String str = AppActivity.dict_get_string("ClientSend", "packet");
			Packet pak = new Packet(str);
			client.send(pak);
			AppActivity.dict_set_int("ClientSend", "result", 1);
		}
		
	}
	

	/**
	 * Both ports default to 0 when Lua omits them and are passed to BroadCastHelper as read.
	 */
	public static void StartBroadcast() {
		int recv_port = AppActivity.dict_get_int("StartBroadcast", "port", 0);
		int cast_port = AppActivity.dict_get_int("StartBroadcast", "cast_port", 0);
		BroadCastHelper.startBroadcast(recv_port, cast_port);
	}
	public static void StopBroadcast() {
		BroadCastHelper.stopBroadcast();
	}
	/**
	 * Each call passes a fresh BroadcastListenerImpl to Broadcast.startRecv.
	 */
	public static void StartRecvBroadcast() {
		int recv_port = AppActivity.dict_get_int("StartRecvBroadcast", "port", 0);
		Broadcast.startRecv(recv_port, new BroadcastListenerImpl());
	}
	
	public static void StopRecvBroadcast() {
		Broadcast.stopRecv();
	}

	/**
	 * Parses the text with org.json and serialises it again, which resolves escape sequences in
	 * the source. An object is tried first, then an array; the string form written back is
	 * whatever org.json produces.
	 */
	public static void DecodeJsonUnicode() {
		String str = AppActivity.dict_get_string("DecodeJsonUnicode", "str");
		try {
			JSONObject json = new JSONObject(str);
			str = json.toString();
			AppActivity.dict_set_string("DecodeJsonUnicode", "result", str);
		} catch (JSONException e) {
			// Array input fails the object parse; the exception is printed and the text is retried
			// as an array.
			e.printStackTrace();
			try {
				JSONArray json = new JSONArray(str);
				str = json.toString();
				AppActivity.dict_set_string("DecodeJsonUnicode", "result", str);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// When neither parse succeeds the input is written back unchanged, so Lua gets its
				// own string back.
				AppActivity.dict_set_string("DecodeJsonUnicode", "result", str);
			}
		}
	}

	/**
	 * Availability becomes 1 or 0; type and name come from Utility's static fields as they stand
	 * once isNetworkAvailable has returned.
	 */
	public static void CheckDeviceNetwork() {
		AppActivity.dict_set_int("CheckDeviceNetwork","result", (Utility.instance.isNetworkAvailable()? 1 : 0 ));
		AppActivity.dict_set_int("CheckDeviceNetwork","type", Utility.mNetworkType );
		AppActivity.dict_set_string("CheckDeviceNetwork","name", Utility.mNetworkTypeName );
	}
	
	public static void getSimCardType(){
		int type = SimUtil.getSimType();
		
		AppActivity.dict_set_int("SimCardType", "type", type);
		return ;
	}
	
	public static void getPhoneNum(){
		String phoneNum = Utility.getPhoneNum();
		
		AppActivity.dict_set_string("GetPhoneNum", "phoneNum", phoneNum);
		return ;
		
	}
	public static void getNetworkType(){
		String type = APNUtil.getNetworkType();
		
		AppActivity.dict_set_string("networkType", "type", type);
		return;
	}
	
	/**
	 * Reports the same SimUtil.getSimOperator value that InitAppInfo stores as device_imsi.
	 */
	public static void getSubscriberId(){
		String id = SimUtil.getSimOperator();
		AppActivity.dict_set_string("SimSubscriberId", "id", id);
		return ;
		
	}

	/**
	 * Logged at verbose level through the project's Log class with the tag and text Lua gives.
	 */
	public static void OutLog() {
		final String tag = AppActivity.dict_get_string("OutLog", "tag");
		final String msg = AppActivity.dict_get_string("OutLog", "msg");
		Log.v(tag,msg);
	}

	/**
	 * time is read as an int and stored as a long, so 30 becomes 30L; zero, a negative value or a
	 * missing key cancels instead, sending a null Bundle.
	 */
	public static void ExitAppOnBackground() {
		final int time = AppActivity.dict_get_int("ExitAppOnBackground", "time", 0);
		
		if(time > 0)
		{
			Bundle bundle = new Bundle();
			bundle.putLong("time", time);
			sendMessage(HandMachine.HANDLER_START_NOTIFICATION_EXITAPP, bundle);
		}
		else
		{
			sendMessage(HandMachine.HANDLER_CANCEL_NOTIFICATION_EXITAPP, null);
		}
	}


	public static void onLoginSuccess() {
		// A mid of 0, or a missing one, sends nothing.
		int mid = AppActivity.dict_get_int("onLoginSuccess", "mid", 0);
		if(mid != 0){
			Bundle bundle = new Bundle();
			bundle.putInt("mid", mid);
			sendMessage(HandMachine.HANDLER_ONLOGINSUCCESS, bundle);
		}
	}
	public static void UpDumpFile() {
		final String url = AppActivity.dict_get_string("UpDumpFile", "url");
		final String data = AppActivity.dict_get_string("UpDumpFile", "data");
		final String filepath = AppActivity.dict_get_string("UpDumpFile", "filepath");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.upDumpFile(url, data, filepath);
			}
		});
	}

	/**
	 * The read is posted without waiting, so Utility.defaultBrightness is only set once the
	 * handler runs it, not when this returns.
	 */
	public static void SetDefaultDeviceBrightness(){
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.defaultBrightness = Utility.instance.getBrightness();
			}
		});
	}

	/**
	 * A null number returns before anything is posted. The call intent is started on the UI
	 * thread, and any exception it throws is caught and dropped with no report to Lua.
	 */
	public static void callPhone() {
		
		final String phoneNum = AppActivity.dict_get_string("callPhone", "phoneNum");
		
		if(phoneNum == null)
			return;
		System.out.println("打印--------------phoneNum="+phoneNum);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				try{
					Intent telIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
					AppActivity.mActivity.startActivity(telIntent);
		
				}catch (Exception e){
					
				}
			}
		});
	}
	/**
	 * Listeners by download URL, written by launchNewDownloadTask and removed only in onError;
	 * resumeDownloadTask reuses an entry when present. A second launch with the same URL replaces
	 * the earlier listener.
	 */
	private static HashMap<String, ResumableDownloadManager.DownloadEventListener> sDownloadEventListenerMap =
			new HashMap<String, ResumableDownloadManager.DownloadEventListener>();
	//start a new download task
	public static void launchNewDownloadTask() {
		final String downloadUrl = AppActivity.dict_get_string("launchNewDownloadTask", "url");
		ResumableDownloadManager.DownloadEventListener eventListener = new ResumableDownloadManager.DownloadEventListener() {

			// Each event writes its kind into the handle key as one of the DOWNLOAD_EVENT
			// constants, so the single NativeEvent.onDownloadEvent tells complete, progress and
			// error apart by that value.
			@Override
			public void onComplete(final String downloadUrl, final String destFile) {
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						AppActivity.dict_set_int("on_download_native", "handle", ResumableDownloadManager.DOWNLOAD_EVENT_COMPLETE);
						AppActivity.dict_set_string("on_download_native", "url", downloadUrl);
						AppActivity.dict_set_string("on_download_native", "dest", destFile);
						AppActivity.call_lua("NativeEvent.onDownloadEvent");
					}
				});
			}

			// Byte counts go to Lua as doubles, which hold whole numbers exactly up to 2^53.
			@Override
			public void onNotifyProgress(final String downloadUrl, final long dlNumBytes, final long totalNumBytes) {
				AppActivity.mActivity.runOnLuaThread(new Runnable() {

					@Override
					public void run() {
						AppActivity.dict_set_int("on_download_native", "handle", ResumableDownloadManager.DOWNLOAD_EVENT_PROGRESS);
						AppActivity.dict_set_string("on_download_native", "url", downloadUrl);
						AppActivity.dict_set_double("on_download_native", "dlnum", (double)dlNumBytes);
						AppActivity.dict_set_double("on_download_native", "totalnum", (double)totalNumBytes);
						AppActivity.call_lua("NativeEvent.onDownloadEvent");
					}
				});
			}

			@Override
			public void onError(final String downloadUrl, final Exception exception) {
				// The entry is removed on the reporting thread before the Lua notice is queued, so
				// a resume after an error builds a new listener.
				sDownloadEventListenerMap.remove(downloadUrl);

				AppActivity.mActivity.runOnLuaThread(new Runnable() {

					@Override
					public void run() {
						AppActivity.dict_set_int("on_download_native", "handle", ResumableDownloadManager.DOWNLOAD_EVENT_ERROR);
						AppActivity.dict_set_string("on_download_native", "url", downloadUrl);
						// Concatenation uses Throwable.toString, the class name followed by the
						// message when there is one; null becomes an empty string.
						AppActivity.dict_set_string("on_download_native", "error", (exception == null)?"":exception + "");
						AppActivity.call_lua("NativeEvent.onDownloadEvent");
					}
				});
			}
		};
		// The listener is stored before the task is launched, so an error reported from the
		// download thread removes it rather than racing this put.
		sDownloadEventListenerMap.put(downloadUrl, eventListener);
		ResumableDownloadManager.getInstance().launchNewDownloadTask(downloadUrl, eventListener);
	}

	//pause a running download task
	public static void pauseDownloadTask() {
		// Pausing leaves the listener in the map, so a later resume reports through the same one.
		String downloadUrl = AppActivity.dict_get_string("pauseDownloadTask", "url");
		ResumableDownloadManager.getInstance().pauseDownloadTask(downloadUrl);

	}

	//resume a paused task, reusing the listener it was launched with if one is still known
	public static void resumeDownloadTask() {
		String downloadUrl = AppActivity.dict_get_string("resumeDownloadTask", "url");
		
		ResumableDownloadManager.DownloadEventListener eventListener = sDownloadEventListenerMap.get(downloadUrl);
		if (eventListener == null) {
			// Built like the one launchNewDownloadTask makes, but not put into the map, so each
			// resume without a stored listener creates a new one.
			eventListener = new ResumableDownloadManager.DownloadEventListener() {
				@Override
				public void onComplete(final String downloadUrl, final String destFile) {
					AppActivity.mActivity.runOnLuaThread(new Runnable() {
						@Override
						public void run() {
							AppActivity.dict_set_int("on_download_native", "handle", ResumableDownloadManager.DOWNLOAD_EVENT_COMPLETE);
							AppActivity.dict_set_string("on_download_native", "url", downloadUrl);
							AppActivity.dict_set_string("on_download_native", "dest", destFile);
							AppActivity.call_lua("NativeEvent.onDownloadEvent");
						}
					});
				}

				@Override
				public void onNotifyProgress(final String downloadUrl, final long dlNumBytes, final long totalNumBytes) {
					AppActivity.mActivity.runOnLuaThread(new Runnable() {

						@Override
						public void run() {
							AppActivity.dict_set_int("on_download_native", "handle", ResumableDownloadManager.DOWNLOAD_EVENT_PROGRESS);
							AppActivity.dict_set_string("on_download_native", "url", downloadUrl);
							AppActivity.dict_set_double("on_download_native", "dlnum", (double)dlNumBytes);
							AppActivity.dict_set_double("on_download_native", "totalnum", (double)totalNumBytes);
							AppActivity.call_lua("NativeEvent.onDownloadEvent");
						}
					});
				}

				@Override
				public void onError(final String downloadUrl, final Exception exception) {
					sDownloadEventListenerMap.remove(downloadUrl);

					AppActivity.mActivity.runOnLuaThread(new Runnable() {

						@Override
						public void run() {
							AppActivity.dict_set_int("on_download_native", "handle", ResumableDownloadManager.DOWNLOAD_EVENT_ERROR);
							AppActivity.dict_set_string("on_download_native", "url", downloadUrl);
							AppActivity.dict_set_string("on_download_native", "error", (exception == null)?"":exception + "");
							AppActivity.call_lua("NativeEvent.onDownloadEvent");
						}
					});
				}
			};
		}
		ResumableDownloadManager.getInstance().resumeDownloadTask(downloadUrl, eventListener);
	}

	//query a task status
	public static void queryDownloadStatus() {
		String downloadUrl = AppActivity.dict_get_string("queryDownloadStatus", "url");
		// The status code is passed on as ResumableDownloadManager returns it.
		int status = ResumableDownloadManager.getInstance().queryDownloadStatus(downloadUrl);
		AppActivity.dict_set_int("queryDownloadStatus", "status", status);
	}

	public static void queryDownloadProgress() {
		String downloadUrl = AppActivity.dict_get_string("queryDownloadProgress", "url");
		int progress = ResumableDownloadManager.getInstance().queryDownloadProgress(downloadUrl);
		AppActivity.dict_set_int("queryDownloadProgress", "progress", progress);
	}

	//delete a task
	public static void deleteDownloadTask() {
		// ret is 1 when deleteDownloadTask returns true, else 0. The listener map is not touched
		// here.
		String downloadUrl = AppActivity.dict_get_string("deleteDownloadTask", "url");
		AppActivity.dict_set_int("deleteDownloadTask", "ret",
				ResumableDownloadManager.getInstance().deleteDownloadTask(downloadUrl)? 1: 0);
	}

	public static void getEngineStorageRoot() {
		// "/../" is appended without resolving it, so for an image path /a/b Lua receives
		// /a/b/../, which the file system treats as /a.
		String path = AppActivity.mActivity.mImagePath + "/../";
		AppActivity.dict_set_string("getEngineStorageRoot", "ret", path);
	}
	
	public static void getEngineImagePath() {
		AppActivity.dict_set_string("getEngineImagePath", "ret", AppActivity.mActivity.mImagePath);
	}
	
	public static void getInterExpResDir() {
		// The trailing slash lets Lua append a file name directly.
		String path = AppActivity.mActivity.mImagePath + "/interactive_expression/";
		AppActivity.dict_set_string("getInterExpResDir", "ret", path);
	}
	
	public static void isFileOrDirectoryExist() {
		String path = AppActivity.dict_get_string("isFileOrDirectoryExist", "path");
		File f = new File(path);
		// ret is 1 for any existing path, file or directory alike.
		AppActivity.dict_set_int("isFileOrDirectoryExist", "ret", (f.exists()? 1: 0));
	}
	
	public static void getDownloadedInterExpList() {
		String str = "";
		File f = new File(ResumableDownloadManager.getInstance().getDownloadDir());
		// listFiles returns null when the download directory is missing or unreadable, as before
		// the first download; the list is then empty.
		File[] list = f.listFiles();
		if (list == null) {
			list = new File[0];
		}
		for (File file: list) {
			if (file.isDirectory()) {
				// Only directories are listed, each followed by one space, so directories a and b
				// plus a file c give "a b " with a trailing space; order is whatever listFiles
				// returns.
				str += file.getName() + " ";
			}
		}
		AppActivity.dict_set_string("getDownloadedInterExpList", "ret", str);
	}
	
	public static void choosePicture() {
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.choosePicture();
			}
		});
	}
	/**
	 * result and filePath are written before NativeEvent.onChoosePictureComplete runs, so Lua
	 * reads both in the same step.
	 */
	public static void onChoosePictureComplete(final int result, final String filePath) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onChoosePictureComplete", "result", result);
				AppActivity.dict_set_string("onChoosePictureComplete", "path", filePath);
				AppActivity.call_lua("NativeEvent.onChoosePictureComplete");
			}
		});
	}
	
	public static void sendFeedbackPicture() {
		final String url 		= AppActivity.dict_get_string("sendFeedbackPicture", "url");
		final String method 	= AppActivity.dict_get_string("sendFeedbackPicture", "method");
    	final String filePath 	= AppActivity.dict_get_string("sendFeedbackPicture", "path");
    	final String data 		= AppActivity.dict_get_string("sendFeedbackPicture", "data");

		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				// Arguments go to Utility in the order url, method, data, path, not the order they
				// were read in.
				Utility.instance.sendFeedbackPicture(url,method,data, filePath);
			}
		});
	}

	public static void onSendFeedbackPicComplete(final int result, final String desc) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onSendFeedbackPicComplete", "result", result);
				AppActivity.dict_set_string("onSendFeedbackPicComplete", "desc", desc);
				AppActivity.call_lua("NativeEvent.onSendFeedbackPicComplete");
			}
		});		
	}

	public static void onParseQRCodePicComplete(final int success, final String result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("onParseQRCodePicComplete", "success", success);
				AppActivity.dict_set_string("onParseQRCodePicComplete", "result", result);
				AppActivity.call_lua("NativeEvent.onParseQRCodePicComplete");
			}
		});		
	}
	
	public static void onSaveInstanceState() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onSaveInstanceState");
			}
		});
	}
	
	public static void onComposeSharePicComplete(final String filePath) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("onComposeSharePicComplete", "filePath", filePath);
				AppActivity.call_lua("NativeEvent.onComposeSharePicComplete");
			}
		});	
	}
	
	/**
	 * imgLocalUrl is used twice: first as given for AppBitmap.getImageFromAssetsFloder, then
	 * appended to mImagePath with no separator added to build the path handed to Utility.
	 */
	public static void shareToQQ() {
		String title = AppActivity.dict_get_string("shareToQQ", "title");
		String summary = AppActivity.dict_get_string("shareToQQ", "summary");
		String targetUrl = AppActivity.dict_get_string("shareToQQ", "targetUrl");
		String needShareImg = AppActivity.dict_get_string("shareToQQ", "imgLocalUrl");
		AppBitmap.getImageFromAssetsFloder(needShareImg);
		String imageLocalUrl = AppActivity.mActivity.mImagePath + needShareImg;
		Log.d("Quillon", "Quillon: title = " + title);
		Log.d("Quillon", "Quillon: summary = " + summary);
		Log.d("Quillon", "Quillon: targetUrl = " + targetUrl);
		Log.d("Quillon", "Quillon: needShareImg = " + needShareImg);
		Log.d("Quillon", "Quillon: imageLocalUrl = " + imageLocalUrl);
		// These finals are copies so the posted runnable can capture values that are read on the
		// calling thread.
		final String shareTitle = title,
				shareSummary = summary,
				shareTargetUrl = targetUrl,
				shareImageLocalUrl = imageLocalUrl;
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToQQ(shareTitle, shareSummary, shareTargetUrl, shareImageLocalUrl);
			}
		});
	}

	public static void shareToQzone() {
		String title = AppActivity.dict_get_string("shareToQzone", "title");
		// Unlike shareToQQ, no getImageFromAssetsFloder call is made before the path is built;
		// imgLocalUrl is joined to mImagePath with no separator added.
		String imageLocalUrl = AppActivity.mActivity.mImagePath + AppActivity.dict_get_string("shareToQzone", "imgLocalUrl");
		final String shareTitle = title,
				shareImageLocalUrl = imageLocalUrl;
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToQzone(shareTitle, shareImageLocalUrl);
			}
		});
	}

	public static void shareToWeixin() {
		String appid 		= 	AppActivity.dict_get_string	("shareToWeixin", "appid");
    	// type is passed on as the scene value, 0 when missing.
    	int scene 			=  	AppActivity.dict_get_int	("shareToWeixin", "type", 0);
    	String title 		= 	AppActivity.dict_get_string	("shareToWeixin", "title");
    	String text 		= 	AppActivity.dict_get_string	("shareToWeixin", "text");
    	String webpageUrl 	= 	AppActivity.dict_get_string	("shareToWeixin", "webpageUrl");
    	String needShareImg =	AppActivity.dict_get_string	("shareToWeixin", "imgPath");	
    	AppBitmap.getImageFromAssetsFloder(needShareImg);

    	needShareImg 		= 	AppActivity.mActivity.mImagePath + needShareImg;
		final String shareAppid = appid,
				shareTitle = title,
				shareText = text,
				shareImgPath = needShareImg,
				shareWebpageUrl = webpageUrl;
		final int shareScene = scene;
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToWeixin(shareAppid, shareScene, shareTitle, shareText, shareImgPath, shareWebpageUrl);
			}
		});
	}


	public static void shareToWeixinTimeline() {
		String appid 		= 	AppActivity.dict_get_string	("shareToWeixinTimeline", "appid");
    	int scene 			=  	AppActivity.dict_get_int	("shareToWeixinTimeline", "type", 0);
    	// title is read from the shareToWeixin dictionary, not shareToWeixinTimeline, so Lua must
    	// set it there for a timeline share.
    	String title 		= 	AppActivity.dict_get_string	("shareToWeixin", "title");
    	String text 		= 	AppActivity.dict_get_string	("shareToWeixinTimeline", "text");
    	String needShareImg =	AppActivity.dict_get_string	("shareToWeixinTimeline", "imgPath");	
    	AppBitmap.getImageFromAssetsFloder(needShareImg);
    	needShareImg 		= 	AppActivity.mActivity.mImagePath + needShareImg;
    	String webpageUrl 	= 	AppActivity.dict_get_string	("shareToWeixinTimeline", "webpageUrl");
    	final String shareAppid = appid,
				shareTitle = title,
				shareText = text,
				shareImgPath = needShareImg,
				shareWebpageUrl = webpageUrl;
		final int shareScene = scene;
    	Log.d("Quillon", "Quillon: appid = " + appid);
    	Log.d("Quillon", "Quillon: type = " + scene);
    	Log.d("Quillon", "Quillon: title = " + title);
    	Log.d("Quillon", "Quillon: text = " + text);
    	Log.d("Quillon", "Quillon: imgPath = " + needShareImg);
    	Log.d("Quillon", "Quillon: webpageUrl = " + webpageUrl);
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.shareToWeixinTimeline(shareAppid, shareScene, shareTitle, shareText, shareImgPath, shareWebpageUrl);
			}
		});
	}
	
	public static void shareToWeibo() {
		String shareText = AppActivity.dict_get_string("shareToWeibo", "text");
        String needShareImg = AppActivity.dict_get_string("shareToWeibo", "imgPath");
        String shareImgPath = AppActivity.mActivity.mImagePath + needShareImg;
		AppBitmap.getImageFromAssetsFloder(needShareImg);
        // JSONObject.quote supplies quotes and escapes for both values, so the format has none
        // around %s.
        String data = String.format("{\"shareText\":%s,\"shareImgPath\":%s}", JSONObject.quote(shareText), JSONObject.quote(shareImgPath));
		AppActivity.dict_set_string("IsSinaShare", "IsSinaShare", data);
		// The Sina share message is queued on the Lua thread first. SinaLogin sets its dictionary
		// entry right away and, after its network check, queues the login message on the Lua
		// thread behind the share message.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
		    	sendMessage("IsSinaShare", HandMachine.HANDLER_SINA_LOGIN_SHARE);			
			}
		});
		SinaLogin();
		
	}
	
	/**
	 * result is passed through as given to NativeEvent.onShareResult.
	 */
	public static void onShareResult(final int result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				AppActivity.dict_set_int("onShareResult", "result", result);
				AppActivity.call_lua("NativeEvent.onShareResult");
				
			}
		});
		
	}
	
	public static void saveImageToGallery() {
		String imageName = AppActivity.dict_get_string("SaveImageToGallery", "imagePath");
		String imagePath = AppActivity.mActivity.mImagePath + imageName;
		Log.d("Tobrin", "Tobrin saveImageToGallery imagePath =" +  imagePath);
		// BitmapFactory.decodeFile yields null when the file is missing or cannot be decoded, and
		// that value is what AppBitmap.saveImageToGallery receives.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		AppBitmap.saveImageToGallery(AppActivity.mActivity, bitmap);
	}
	/**
	 * The check is posted and nothing is written to Lua here.
	 */
	public static void isPackageInstalled() {
		final String packageName = AppActivity.dict_get_string("isPackageInstalled", "packageName");
		final String startVersion = AppActivity.dict_get_string("isPackageInstalled", "startVersion");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.isPackageInstalled(packageName, startVersion);
			}
		});
	}
	
	/**
	 * The boolean becomes installed 1 or 0 for Lua.
	 */
	public static void onIsPackageInstalled(final boolean installed) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				AppActivity.dict_set_int("onIsPackageInstalled", "installed", installed?1:0);
				AppActivity.call_lua("NativeEvent.onIsPackageInstalled");
			}
		});
		
	}
	
	/**
	 * The unzip is started from the handler; onUnzipFileComplete reports srcPath with the result,
	 * so Lua can match a completion to its request.
	 */
	public static void unzipFile() {
		final String srcPath = AppActivity.dict_get_string("unzipFile", "srcPath");
		final String destPath = AppActivity.dict_get_string("unzipFile", "destPath");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.unzipFile(srcPath, destPath);
			}
		});
	}
	
	public static void onUnzipFileComplete(final String srcPath, final int result) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("onUnzipFileComplete", "srcPath", srcPath);
				AppActivity.dict_set_int("onUnzipFileComplete", "result", result);
				AppActivity.call_lua("NativeEvent.onUnzipFileComplete");
			}
		});
	}

	public static void GetIPAddress(){
       String ipaddress = Utility.GetIPAddress();
       if (ipaddress == null)
        {
        	  ipaddress = "0.0.0.0";
        }
       AppActivity.dict_set_string("GetIPAddress", "ipaddress", ipaddress);
    }

	/**
	 * Any exception, including the one raised when the application has no metadata bundle, leaves
	 * channelid at "". If the bundle exists but has no BGDP_CHANNEL key, Bundle.getString returns
	 * null and that null is stored.
	 */
	public static void GetBGDPChannel() {
		String channelid = "";
		try {
	        ApplicationInfo appInfo = AppActivity.mActivity.getPackageManager().getApplicationInfo(AppActivity.mActivity.getPackageName(), PackageManager.GET_META_DATA);
	        channelid = appInfo.metaData.getString("BGDP_CHANNEL");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }  
		AppActivity.dict_set_string("GetBGDPChannel", "channelid", channelid);
	}

	public static void copyTextToClipBoard(){
		final String clipText = AppActivity.dict_get_string("copyTextToClipBoard", "clipText");
		// The copy and the confirmation toast run on the UI thread; any exception is printed and
		// dropped, so Lua gets no failure signal.
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				try{
					Log.d("Marlo","clipText is:"+clipText);
					ClipboardManager clip = (ClipboardManager) AppActivity.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(clipText);
					Toast.makeText(AppGame.mActivity, UtilTool.getMsg(AppGame.GetString("copy_success")),
							Toast.LENGTH_LONG).show();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Read-and-clear: the stored clientid is returned once and then reset to "", so a second call
	 * before a new value arrives gives "". commit writes synchronously before the result is set.
	 */
	public static void GetClientId() {
	    SharedPreferences settings = AppActivity.mActivity.getSharedPreferences("GetuiPush", 0);
		String clientid = settings.getString("clientid","");
		SharedPreferences.Editor e = settings.edit();
		e.putString("clientid", "");
		e.commit();
		AppActivity.dict_set_string("GetuiPush", "clientid", clientid);
	}
	/**
	 * Same read-and-clear pattern as GetClientId for the int ruleid, reset to 0.
	 */
	public static void GetRuleId() {
	    SharedPreferences settings = AppActivity.mActivity.getSharedPreferences("GetuiPush", 0);
		int ruleid = settings.getInt("ruleid",0);
		SharedPreferences.Editor e = settings.edit();
		e.putInt("ruleid", 0);
		e.commit();
		AppActivity.dict_set_int("GetuiPush", "ruleid", ruleid);
		
	}

	/**
	 * Read-only, unlike GetClientId: appid stays stored, and a missing one reads as "".
	 */
	public static void getAppId() {
		SharedPreferences channelsettings = AppActivity.mActivity.getSharedPreferences("parsechannel", 0);
		String appid = channelsettings.getString("appid","");
		AppActivity.dict_set_string("parsechannel", "appid", appid);
	}
	public static void getAppKey() {
		SharedPreferences channelsettings = AppActivity.mActivity.getSharedPreferences("parsechannel", 0);
		String appkey = channelsettings.getString("appkey","");
		AppActivity.dict_set_string("parsechannel", "appkey", appkey);
	}
	
	public static void updateReplaceVersion(){
		String uri = AppActivity.dict_get_string("replaceVersion", "replaceUri");
		Log.d("Marlo", "updateReplaceVersion uri is:" + uri);
		Utility.updateReplaceVersion(AppActivity.mActivity,uri);
		return ;
	}
	/*
	 * tells lua whether the sdcard can be used.
	 */
	public static void isSdcardCanWrite() {
		// Only MEDIA_MOUNTED counts as usable; MEDIA_MOUNTED_READ_ONLY, unmounted and every other
		// state report noSdcard 1.
		if(!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){// 如果外存卡无法使用
			AppActivity.dict_set_int("sdcard", "noSdcard", 1);
			
		}else{
			AppActivity.dict_set_int("sdcard", "noSdcard", 0);
		}
		
	}
	public static void getSDCardStateForLua() {
		SystemInfo.getSDCardStateForLua();
	}
	
	public static void getInternalUpdatePathForLua(){
		SystemInfo.getInternalUpdatePathForLua(AppActivity.mActivity);
	}
	public static void PatchUpdateDir(){
		PatchUpdateDir.createDir();
	}
	public static void MergeNewApk()
	{
		ApkMerge apkMerge = new ApkMerge();
		apkMerge.Execute();
	
		
	}
	public static void PatchApkInstall(){
		// The path comes from the patchUpdate dictionary, not one named after this method.
		String newApkPath = AppActivity.dict_get_string("patchUpdate", "newApkPath");
		
		ApkInstall apkInstall = new ApkInstall();
		apkInstall.startInstall(newApkPath);
		
	}
	
	
	public static void VerifyMD5(){
		MD5Util.startVerify();
	}	
	/**
	 * handle selects the web view that gets the response; all four values are captured before
	 * posting.
	 */
	public static void webviewPayResponseCallback(){
		final int handle = AppActivity.dict_get_int("webviewPayResponseCallback", "handle", 0);
		final String result = AppActivity.dict_get_string("webviewPayResponseCallback", "result");
		final String orderid = AppActivity.dict_get_string("webviewPayResponseCallback", "orderid");
		final String msg = AppActivity.dict_get_string("webviewPayResponseCallback", "msg");
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				
				Utility.instance.webviewPayResponseCallback(handle,result,orderid,msg);
			}
		});
	}
	
	
	/**
	 * data goes to NativeEvent.bindAlipayIDWithLanveriaID unchanged, in one step on the Lua
	 * thread.
	 */
	public static void bindAlipayIDWithLanveriaID(final String data){
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_string("bindAlipayIDWithLanveriaID", "data", data);
				AppActivity.call_lua("NativeEvent.bindAlipayIDWithLanveriaID");
			}
		});
	}
	public static void goBackToAlipayApp(){
		runOnUIThread(false, new Runnable() {
			@Override
			public void run() {
				Utility.instance.goBackToAlipayApp();
			}
		});
	}
	
	/**
	 * Uses Activity.runOnUiThread directly instead of runOnUIThread, so it leaves mLuaThread and
	 * mThreadWait untouched.
	 */
	public static void showToast() {
		final String text = AppActivity.dict_get_string("ShowToast", "text");
		
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UtilTool.showToast(text);
			}
		});
	}
	/**
	 * Same deferred pattern as CloseStartScreen: the message is built and sent from the Lua thread
	 * with only the code 13 and no data. showAdFloat and showAdInsert differ only in their codes.
	 */
	public static void hideFloatBar() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 13;
				AppActivity.getHandler().sendMessage(message);
			}
		});
	}
	
	public static void showAdFloat() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 11;
				AppActivity.getHandler().sendMessage(message);
			}
		});
	}

	public static void showAdInsert() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 12;
				AppActivity.getHandler().sendMessage(message);
			}
		});
	}
}
