/*
 * Receives the result of a WeChat payment and reports it to the game. onCreate builds an IWXAPI
 * from the app id held by the WXPay singleton and passes the launch intent to it; onNewIntent does
 * the same when the running activity gets a new intent. The SDK then calls onResp, which maps the
 * pay error code to a dialog and an IapResponse callback keyed by the order id, then closes the
 * activity.
 */
package com.lanveria.doubleddz_mm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.doubleddz_mm.R;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppGame;
import com.lanveria.util.BaseDialog;
import com.lanveria.wx.WXPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
    private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// A null or empty app id is swapped for a fixed string so createWXAPI and registerApp
		// always get a value.
		String appid =WXPay.instance().appid;
		Log.d(TAG, "appid = " + appid);
		if (appid == null || appid.equals("")) {
			appid = "YOUR_WX_APP_ID";
		}
    	api = WXAPIFactory.createWXAPI(this, appid);
        api.registerApp(appid);
    	// handleIntent reads the intent and calls back onReq or onResp on this activity.
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent keeps getIntent in step with the latest intent; the api built in onCreate is
		// reused here.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5 is the WeChat pay response type
		if(resp.getType()==5){
			PayResp pay_resp = (PayResp)resp;
			// extData carries the order id, which every IapResponse call below passes on.
			String order_id = pay_resp.extData;
			// Codes other than 0 through -5 match no case, so no dialog is shown and no callback
			// is made.
			switch(resp.errCode){
				case 0: {
					// On success the pay info is saved with flag 1 before the success response is
					// sent.
					IapResponse.instance().savePayInfo(1, order_id);
					IapResponse.instance().onPayResponse("P", order_id, "", 0, 171);
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
					break;
				}
				case -1:
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("ten_pay_not_surrport")));
					IapResponse.instance().onPayResponseFail("F", order_id, 171,"ten_pay_not_surrport");
					break;
				case -2:
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
					IapResponse.instance().onPayResponseCancel("C", order_id, 171);
					break;
				case -3:
					BaseDialog.showMessage("支付请求发送失败");
					IapResponse.instance().onPayResponseFail("F", order_id, 171,"支付请求发送失败");
					break;
				case -4:
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
					IapResponse.instance().onPayResponseFail("F", order_id, 171,"pay_fail");
					break;
				case -5:
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_nonsupport")));
					IapResponse.instance().onPayResponseFail("F", order_id, 171,"pay_nonsupport");
					break;		
			}
			
		}
		// Runs for every response, paid or not, so the activity always closes after a callback.
		finish();
	}
}
