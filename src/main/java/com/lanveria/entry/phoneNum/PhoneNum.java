/*
 * Provides a device-based login for the Lua side: init registers a listener for the phone-number
 * login event, and login answers it by sending a JSON payload with SimUtil.getDeviceId under imei
 * and the model name under name, keyed by the given event. The share, pay, friend and logout hooks
 * do nothing and return 0.
 */
package com.lanveria.entry.phoneNum;

import android.os.Build;

import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.util.SimUtil;

import java.util.TreeMap;

public class PhoneNum implements IThirdPartySdk {

	private static PhoneNum mInstance = null;
	
	public static PhoneNum instance () {
		if (null == mInstance) {
			mInstance = new PhoneNum();
		}
		return mInstance;
	}
	
	public void PhoneNumLogin(){};
	
	public void init()
	{
		HandMachine.getHandMachine().addEventListener(Integer.valueOf(HandMachine.HANDLER_PHONENUM_LOGIN), new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				
				login(HandMachine.kPhoneNumLogin, null);
			}
		});
	}
	
	@Override
	public int login(String key, String data) {
		String tempName = Build.MODEL;
		// The model name falls back to Phone_ when null and to PhoneUser when empty, so the
		// payload always carries a name.
		if (tempName == null) {
			tempName = "Phone_";
		}
		if (tempName.equals("")){
			tempName = "PhoneUser";
		}
		Log.i("phoneNum", "phoneNum login name = " + tempName);
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		
		map.put("imei", SimUtil.getDeviceId());
		map.put("name", tempName);
		JsonUtil json = new JsonUtil(map);
		// data is ignored; the result goes back only through this Lua event, and the return value
		// is always 0.
		HandMachine.getHandMachine().luaCallEvent(key, json.toString());
		return 0;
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
	public int logout (String key, String data) {
		return 0;
	}

}
