/*
 * Turns a JSON payment request received on HandMachine event 145 into a PayReq and sends it
 * through an IWXAPI. init() registers the listener, and each event's data string goes to
 * sendPayReq. sendPayReq reads the order and payment fields and creates and registers the API on
 * the first call with that request's appId. It sends only when every field is non-empty. The API
 * object is static and created once, so later requests reuse it even if they carry a different
 * appId.
 */
package com.lanveria.wx;

import android.util.Log;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppGame;
import com.lanveria.util.BaseDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPay {
	public static WXPay instance() {
		if (mInstance == null) {
			mInstance = new WXPay();
		}
		return mInstance;
	}

	private static final String TAG = "MicroMsg.SDKSample.PayActivity";

	public String appid;

	private int pmode;

	private String orderid;

	private static IWXAPI api;

	private static WXPay mInstance = null;

	public void init() {
		HandMachine.getHandMachine().addEventListener(145,
				new HandMachine.EventFunc() {
					@Override
					public void run(Object data) {
						String str = (String) data;
						sendPayReq(str);
					}
				});

	}

	private void sendPayReq(String data) {
		System.out.println("data =" + data);
		try {
			JSONObject json = new JSONObject(data);
			PayReq req = new PayReq();
			pmode = json.getInt("pmode");
			orderid = json.getString("porder");
			req.appId = json.getString("appId");
			appid = req.appId;
			if (api == null) {
				api = WXAPIFactory.createWXAPI(AppGame.mActivity, req.appId);
				api.registerApp(appid);
			}
			req.partnerId = json.getString("partnerId");
			req.prepayId = json.getString("prepayId");
			req.nonceStr = json.getString("nonceStr");
			req.timeStamp = json.getString("timeStamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			req.extData = orderid;
			Log.v("wxpay", req.partnerId);
			Log.v("wxpay", req.prepayId);
			Log.v("wxpay", req.nonceStr);
			Log.v("wxpay", req.timeStamp);
			Log.v("wxpay", req.packageValue);
			Log.v("wxpay", req.sign);
			Log.v("wxpay", req.extData);
			// A missing key already throws from getString into the catch below; this check rejects
			// keys that are present but empty and shows an error dialog instead of sending.
			if (req.partnerId == null || req.partnerId.equals("")
					|| req.prepayId == null || req.prepayId.equals("")
					|| req.nonceStr == null || req.nonceStr.equals("")
					|| req.timeStamp == null || req.timeStamp.equals("")
					|| req.packageValue == null
					|| req.packageValue.equals("") || req.sign == null
					|| req.sign.equals("") || orderid == null
					|| orderid.equals("")) {
				BaseDialog.showMessage("支付参数错误");
				return;
			}
			 api.sendReq(req);
		} catch (Exception e) {
			// Parse failures, including a non-integer pmode, are only printed, and no request is
			// sent.
			e.printStackTrace();
		}
	}

}
