/*
 * Shares web links through a static IWXAPI and reports to the Lua side whether the app can be
 * used. init() binds two HandMachine events. The share event parses appid, message and url and
 * sends a chat message with the app icon as thumbnail. The availability event answers through
 * AppActivity with "1" or "0". shareToWeixin and shareToWeixinTimeline take a Bundle instead, pick
 * a thumbnail by type and send to the session or timeline scene. Each sending path first calls
 * isWxAvailable, which creates and registers the API through regToWx on first use.
 */
package com.lanveria.wx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXShare {
	public static WXShare instance() {
		if (mInstance == null) {
			mInstance = new WXShare();
		}
		return mInstance;
	}

	private static WXShare mInstance = null;

	/**
	 * Created by regToWx with the first appid seen; later calls with another appid reuse this same
	 * instance.
	 */
	private static IWXAPI wxApi;
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
	/**
	 * Bundle-based shares scale thumbnails to this many pixels on each side.
	 */
	private static final int THUMB_SIZE = 100;

	public void init() {
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_WX_SHARE,
				new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						sendWeixin((String) data);
					}
				});
		HandMachine.getHandMachine().addEventListener(HandMachine.HANDLER_WX_AVAILABLE,
				new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						checkWxAvailable((String) data);
					}
				});
	}

	// 检查微信是否可用
	public void checkWxAvailable(String data) {

		try {

			// If data is not JSON or lacks appid, the exception is swallowed and Lua never gets a
			// callback.
			JSONObject jsonResult = new JSONObject(data);

			String appid = jsonResult.getString("appid");
			final boolean available = isWxAvailable(appid);

			// The value must be stored under isWxAvailable/Available before
			// NativeEvent.isWxAvailable is called, because the Lua side reads it from there.
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {

					AppActivity.dict_set_string("isWxAvailable", "Available", available == true ? "1" : "0");
					AppActivity.call_lua("NativeEvent.isWxAvailable");

					System.out.println("Call NativeEvent.isWxAvailable");
				}
			});

		} catch (JSONException ex) {

		}
	}

	public static void regToWx(String appid) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(
					AppGame.mActivity.getApplication(), appid);
			wxApi.registerApp(appid);
		}
	}

	/**
	 * Returns false without handling the intent until regToWx has created the API.
	 */
	public boolean setHandleIntent(Intent intent,
			IWXAPIEventHandler handler) {
		if (null != wxApi)
			return wxApi.handleIntent(intent, handler);
		return false;
	}

	// 判断微信是否可用
	public static boolean isWxAvailable(String appid) {
		regToWx(appid);
		// Both checks must pass: the app must be installed and must support the API.
		if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
			return true;
		} else {
			return false;
		}
	}

	// 生成交易标识
	private static final String generateTransaction(String type) {
		// For example, type "game_ddz" at 12345 ms gives "game_ddz12345"; a null type gives just
		// "12345".
		if (type == null)
			return String.valueOf(System.currentTimeMillis());
		return type + System.currentTimeMillis();
	}

	public void sendWeixin(String data) {
		try {
			JSONObject jsonResult = new JSONObject(data);
			String appid = jsonResult.getString("appid");
			String message = jsonResult.getString("message");
			String url = jsonResult.getString("url");

			// When the app is unusable, a localized no_support_wx toast is shown and nothing is
			// sent.
			if (!isWxAvailable(appid)) {
				Toast.makeText(
						AppGame.mActivity,
						UtilTool.getMsg(AppGame.GetString("no_support_wx")),
						Toast.LENGTH_LONG).show();
			} else {
				WXWebpageObject webpage = new WXWebpageObject();

				// getString does not return null for a present key, so in practice an empty url is
				// what selects the fixed default page.
				if (url == null || "".equals(url)) {
					webpage.webpageUrl = "http://share.example/";

				} else {
					webpage.webpageUrl = url;
				}
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = UtilTool.getMsg(AppGame.GetString("wx_shareTx"));
				msg.description = message;
				Drawable d = AppGame.mActivity
						.getApplication()
						.getApplicationContext()
						.getResources()
						.getDrawable(AppGame.GetDrawable("icon")); // 需要分享图片的ID
				// The icon's Bitmap is passed to setThumbImage at full size here, unlike the
				// Bundle paths, which scale it to THUMB_SIZE.
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bmp = bd.getBitmap();

				msg.setThumbImage(bmp);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = generateTransaction("game_ddz");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				boolean ret = wxApi.sendReq(req);
				Log.d("Alex", "Alex: ret = " + ret);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 分享至微信，使用webpage
	 */
	public void shareToWeixin(Bundle data) {
		int type = data.getInt("type");
		String appid = data.getString("appid");
		String title = data.getString("title");
		String text = data.getString("text");
		String webpageUrl = data.getString("webpageUrl");
		String imgPath = data.getString("imgPath");

		Log.d("Alex", "Alex:shareToWeixin type = " + type);
		Log.d("Alex", "Alex:shareToWeixin appid = " + appid);
		Log.d("Alex", "Alex:shareToWeixin webpageUrl = " + webpageUrl);
		if (!isWxAvailable(appid)) {
			Toast.makeText(AppGame.mActivity,
					UtilTool.getMsg(AppGame.GetString("no_support_wx")),
					Toast.LENGTH_LONG).show();
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = text;
			Log.d("Alex", "Alex: title = " + msg.title);
			Log.d("Alex", "Alex: description = " + msg.description);

			Bitmap bmp = null;
			// Type 0 uses the icon, and types 1 and 2 decode the file at imgPath; any other type
			// leaves bmp null. Type 0 is scaled to 100 pixels here and again to THUMB_SIZE below.
			switch (type) {
			case 0:
				Drawable d = AppGame.mActivity
						.getApplication()
						.getApplicationContext()
						.getResources()
						.getDrawable(AppGame.GetDrawable("icon")); // 需要分享图片的ID
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap b0 = bd.getBitmap();
				bmp = Bitmap.createScaledBitmap(b0, 100, 100, true);
				break;
			case 1:
			case 2:
				bmp = BitmapFactory.decodeFile(imgPath);
				break;
			}
			// A null bitmap, from an unknown type or a failed decode, means the share is dropped
			// without any message to the user.
			if (bmp != null) {
				msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = generateTransaction("game_ddz");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				boolean ret = wxApi.sendReq(req);
				Log.d("Alex", "Alex: ret = " + ret);
			}
		}

	}

	/**
	 * 分享至微信朋友圈
	 */
	public void shareToWeixinTimeline(Bundle data) {
		int type = data.getInt("type");
		String appid = data.getString("appid");
		String text = data.getString("text");
		String imgPath = data.getString("imgPath");
		String webpageUrl = data.getString("webpageUrl");
		if (!isWxAvailable(appid)) {
			Toast.makeText(AppGame.mActivity,
					UtilTool.getMsg(AppGame.GetString("no_support_wx")),
					Toast.LENGTH_LONG).show();
		} else {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			WXMediaMessage msg = new WXMediaMessage(
					webpage);
			msg.title = text;
			Bitmap bmp = null;
			switch (type) {
			case 0:
				Drawable d = AppGame.mActivity
						.getApplication()
						.getApplicationContext()
						.getResources()
						.getDrawable(AppGame.GetDrawable("icon")); // 需要分享图片的ID
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap b0 = bd.getBitmap();
				bmp = Bitmap.createScaledBitmap(b0, 100, 100, true);
				break;
			case 1:
				bmp = BitmapFactory.decodeFile(imgPath);
				break;
			case 2:
				bmp = BitmapFactory.decodeFile(imgPath);
				break;
			}
			if (bmp == null) {
				Log.d("Alex", "Alex:shareToWeixinTimeline bmp = bull"
						);
				return;
			}

			// 缩放图片
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,THUMB_SIZE,THUMB_SIZE,true);

			// The thumbnail is set from the full bitmap, then thumbData is assigned from the
			// 100×100 copy.
			msg.setThumbImage(bmp);
			msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Unlike the other sends, the transaction is the bare millisecond time with no prefix.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;

			// Unlike regToWx, this creation does not call registerApp.
			if (wxApi == null) {
				wxApi = WXAPIFactory.createWXAPI(
						AppGame.mActivity.getApplication(), appid);
			}
			boolean ret = wxApi.sendReq(req);
			Log.d("Alex", "Alex: ret = " + ret);

		}
	}

	/**
	 * Produces the same format as generateTransaction: the type followed by the current
	 * milliseconds, or just the milliseconds for null.
	 */
	private String buildTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder().append(type)
						.append(System.currentTimeMillis()).toString();
	}

	/**
	 * Returns null until regToWx has run.
	 */
	public IWXAPI getWxapi() {
		return wxApi;
	}
}
