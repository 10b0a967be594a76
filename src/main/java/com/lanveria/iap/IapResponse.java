/*
 * Forwards in-app payment outcomes from Java to the Lua side of the game. Each method writes its
 * arguments into a Lua dictionary through AppActivity.dict_set_* and then calls a matching
 * NativeEvent function. Both steps are queued together onto the Lua thread with runOnLuaThread.
 * Results go into the "IAPResponseInfo" dictionary, while savePayInfo writes a separate
 * "IAPResponseRecord" before calling NativeEvent.savaRecord. A single shared instance, from
 * instance(), holds the last result, order and message.
 */
package com.lanveria.iap;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

public class IapResponse {
	public static IapResponse mInstance = null;
	private String mResult;
	private String mMsg;
	private String orderId = "";
	private int state;

	public static IapResponse instance() {
		if (mInstance == null) {
			mInstance = new IapResponse();
		}
		return mInstance;
	}

	/**
	 * Returns true unconditionally, and SmsPay turns that into a report value of 1. The record is
	 * written on the Lua thread after this method returns, so the return value only means the work
	 * was queued.
	 */
	public boolean savePayInfo(int pstate, String order) {
		state = pstate;
		orderId = order;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// set [state, serialNumber] in lua dict
				AppActivity.dict_set_int("IAPResponseRecord", "pstate", state);
				AppActivity.dict_set_string("IAPResponseRecord",
						"serialNumber", orderId);

				AppActivity.call_lua("NativeEvent.savaRecord");
			}
		});
		return true;
	}

	/**
	 * report and pmode are captured as finals. result, order and msg go through the instance
	 * fields, which the runnable reads when it runs on the Lua thread.
	 */
	public void onPayResponse(String result, String order, String msg, final int report, final int pmode) {
		mResult = result;
		orderId = order;
		mMsg = msg;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// set [result, serialNumber, msg] in lua dict
				AppActivity.dict_set_string("IAPResponseInfo", "result", mResult);
				AppActivity.dict_set_string("IAPResponseInfo", "serialNumber", orderId);
				AppActivity.dict_set_string("IAPResponseInfo", "msg", mMsg);
				AppActivity.dict_set_int("IAPResponseInfo", "report", report);
				AppActivity.dict_set_int("IAPResponseInfo", "pmode", pmode);
				AppActivity.call_lua("NativeEvent.onPayResponse");
			}
		});
	}

	/**
	 * Same as the five-argument overload, but it also writes orders under the "ordersn" key and
	 * logs it.
	 */
	public void onPayResponse(String result, String order, String msg, final String orders, final int report, final int pmode) {
		mResult = result;
		orderId = order;
		mMsg = msg;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// set [result, serialNumber, msg] in lua dict
				AppActivity.dict_set_string("IAPResponseInfo", "result", mResult);
				AppActivity.dict_set_string("IAPResponseInfo", "serialNumber", orderId);
				AppActivity.dict_set_string("IAPResponseInfo", "msg", mMsg);
				AppActivity.dict_set_int("IAPResponseInfo", "report", report);
				AppActivity.dict_set_string("IAPResponseInfo", "ordersn", orders);
				AppActivity.dict_set_int("IAPResponseInfo", "pmode", pmode);
				Log.i("LUMORA", "LUMORA Test...------------>odersn = "+orders);
				AppActivity.call_lua("NativeEvent.onPayResponse");
			}
		});
	}	
	
	/**
	 * Calls the Lua failure handler without writing any dictionary fields first.
	 */
	public void onPayResponseFail() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onPayResponseFail");
			}
		});
	}

	/**
	 * Unlike onPayResponse, this captures the arguments directly as finals and leaves the shared
	 * fields unchanged.
	 */
	public void onPayResponseFail(final String result, final String order, final int pmode, final String message) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// set [result, serialNumber, msg] in lua dict
				AppActivity.dict_set_string("IAPResponseInfo", "result", result);
				AppActivity.dict_set_string("IAPResponseInfo", "serialNumber", order);
				AppActivity.dict_set_string("IAPResponseInfo", "msg", message);
				AppActivity.dict_set_int("IAPResponseInfo", "pmode", pmode);
				AppActivity.call_lua("NativeEvent.onPayResponseFail");
			}
		});
	}	
	
	public void onPayResponseCancel() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onPayResponseCancel");
			}
		});
	}

	/**
	 * Like the failure overload, this uses captured arguments and does not touch the shared
	 * fields.
	 */
	public void onPayResponseCancel(final String result, final String order, final int pmode) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// set [result, serialNumber] in lua dict
				AppActivity.dict_set_string("IAPResponseInfo", "result", result);
				AppActivity.dict_set_string("IAPResponseInfo", "serialNumber", order);
				AppActivity.dict_set_int("IAPResponseInfo", "pmode", pmode);
				AppActivity.call_lua("NativeEvent.onPayResponseCancel");
			}
		});
	}
	
	/**
	 * Tells Lua that a payment request has gone out, without passing any data.
	 */
	public void onPayRequestSend() {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("NativeEvent.onPayRequestSend");
			}
		});
	}
}
