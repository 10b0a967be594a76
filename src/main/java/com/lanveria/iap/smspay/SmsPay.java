/*
 * Connects the game's event machine to SMS payment. init creates MMSMSPay and registers a listener
 * for event 213, whose payload string is passed to startMMSMSPay. Results come back to mHandler.
 * On success it saves the order and reports it to Lua through IapResponse; otherwise it shows a
 * localized dialog.
 */
package com.lanveria.iap.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.IapResponse;
import com.lanveria.made.AppGame;
import com.lanveria.util.BaseDialog;

public class SmsPay {
	/**
	 * These are the message codes mHandler switches on; MMSMSPay sends 1 and 2.
	 */
	public static final int SMS_PAY_SUCC = 1;
	public static final int SMS_PAY_FIALE = 2;
	public static final int SMS_PAY_CANCEL = 3;
	public static final int SMS_PAY_NOSUPPORT = 4;
	public static final int SMS_PAY_REPORT = 5;

	private static SmsPay mInstance = null;

	public static SmsPay instance() {
		if (mInstance == null) {
			mInstance = new SmsPay();
		}
		return mInstance;
	}

	public void init() {
		// Called for its side effect: building the singleton starts SDK initialization early,
		// before any payment event arrives.
		com.lanveria.iap.smspay.MMSMSPay.getInstance();
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(213), new HandMachine.EventFunc() {
			@Override
			public void run(Object obj) {
				startMMSMSPay((String) obj);
			}
		});
	}

	public Handler mHandler = new Handler() {
		private String pPhone;
		private String orderid;
		private int pmode;
		private int proom;
		private Bundle bundle;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SMS_PAY_SUCC :
					// Bundle.getInt returns 0 for a missing key, so a proom of 0 means no success
					// dialog is shown.
					bundle = msg.getData();
					orderid = bundle.getString("orderid");
					pmode = bundle.getInt("pmode");
					proom = bundle.getInt("proom");
					// savePayInfo returns true, so the report value is 1. The order id goes to
					// both the saved record and the response.
					boolean flag = IapResponse.instance().savePayInfo(0, orderid);
					IapResponse.instance().onPayResponse("P", orderid, "", flag ? 1 : 0, pmode);
					if (proom == 1) {
						BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_success")));
					}
					break;
				case SMS_PAY_FIALE :
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_fail")));
					break;
				case SMS_PAY_CANCEL :
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_calcel")));
					break;
				case SMS_PAY_NOSUPPORT :
					BaseDialog.showMessage(UtilTool.getMsg(AppGame.GetString("pay_nonsupport")));
					break;
				case SMS_PAY_REPORT :
					bundle = msg.getData();
					orderid = bundle.getString("orderid");
					pmode = bundle.getInt("pmode");
					pPhone = bundle.getString("pPhone");
					proom = bundle.getInt("proom");
					// When the bundle has no pPhone, a fixed default number is appended to the
					// dialog text instead.
					if (pPhone == null)
						pPhone = "400-000-0000";
					boolean report = IapResponse.instance().savePayInfo(0, orderid);
					IapResponse.instance().onPayResponse("P", orderid, "", report ? 1 : 0, pmode);
					if (proom == 1) {
						BaseDialog.showReportMessage(UtilTool.getMsg(AppGame.GetString("send_sms_success"))+pPhone);
					}
					break;

				default :
					break;
			}
		}
	};

	public void startMMSMSPay(String data) {
		com.lanveria.iap.smspay.MMSMSPay.getInstance().pay(data, mHandler);
	}
}
