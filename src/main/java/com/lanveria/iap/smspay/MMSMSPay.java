/*
 * Wraps the SMS purchase SDK. The constructor starts SDK initialization, pay parses a JSON request
 * and places an order, and the listener turns the billing result into a Handler message. Message 1
 * carries orderid, pmode and proom in a Bundle, and message 2 signals failure. hasInit is set only
 * by the SDK's onInitFinish callback, and pay places an order only after that has happened.
 */
package com.lanveria.iap.smspay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;

public class MMSMSPay {
	public static final String TAG = MMSMSPay.class.getSimpleName();
	private static MMSMSPay sInstance;
	private Handler mHandler;
	private Purchase mSmsPurchase = null;
	private String mOrderid;
	private int mPmode;
	private int mProom;
	private Activity mActivity = null;
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	private boolean hasInit = false;

	private OnPurchaseListener mSmsPurchaseListener = new OnPurchaseListener() {

		@Override
		public void onInitFinish(String code) {
			Log.d(TAG, "Marek: sms purchase initialized!!");
			hasInit = true;
		}

		@Override
		public void onBillingFinish(String code, HashMap arg1) {
			Log.d(TAG, "Marek: in onBillingFinish. code = " + code);
			// these result codes count as a successful purchase
			if ("1030000".equalsIgnoreCase(code) || "1020000".equalsIgnoreCase(code) || "1090003".equalsIgnoreCase(code)) {
				Message msg = new Message();
				msg.what = 1;
				Bundle mbundle = new Bundle();
				mbundle.putString("orderid", mOrderid);
				mbundle.putInt("pmode", mPmode);
				mbundle.putInt("proom", mProom);
				msg.setData(mbundle);
				mHandler.sendMessage(msg);
				// Cleared only after a success; the next pay call sets it again.
				mOrderid = null;
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}

		@Override
		public void onQueryFinish(String code, HashMap arg1) {
		}

		@Override
		public void onUnsubscribeFinish(String code) {
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onAfterApply() {
		}

		@Override
		public void onBeforeDownload() {
		}

		@Override
		public void onAfterDownload() {
		}
	};

	private MMSMSPay() {
		mActivity = AppActivity.mActivity;
		initializePay();
	}

	public static MMSMSPay getInstance() {
		if (sInstance == null) {
			sInstance = new MMSMSPay();
		}
		return sInstance;
	}

	private void initializePay() {
		// Runs again when pay is called before the init callback has fired, so the SDK is asked to
		// initialize a second time.
		if (mSmsPurchase == null || !hasInit) {
			mSmsPurchase = Purchase.getInstance();
			try {
				mSmsPurchase.setAppInfo(APPID, APPKEY, 1);
				mSmsPurchase.init(mActivity, mSmsPurchaseListener);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public void pay(String data, Handler handler) {
		mHandler = handler;
		try {
			JSONObject jsonResult = new JSONObject(data);
			// A missing "pmode" throws and lands in the catch below, so no message reaches the
			// handler.
			mPmode = jsonResult.getInt("pmode");
			// If "proom" is absent, mProom keeps the value from the previous pay call, which is 0
			// on the first call.
			if (jsonResult.has("proom")) {
				mProom = jsonResult.getInt("proom");
			}
			// optString returns "" for a missing key, and the check below treats that as a bad
			// request.
			mOrderid = jsonResult.optString("porder");
			String mPaycode = jsonResult.optString("consumeCode");
			if (mOrderid != null && !mOrderid.equals("") && mPaycode != null && !mPaycode.equals("")) {
				if (hasInit) {
					mSmsPurchase.order(mActivity, mPaycode, 1, mOrderid, false, mSmsPurchaseListener);
				} else {
					Log.d(TAG, "Init not finish,");
					initializePay();
				}
			} else {
				mHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
