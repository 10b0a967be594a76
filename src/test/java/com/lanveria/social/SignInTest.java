package com.lanveria.social;

import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.garvotor.insdk.matrix.Matrix;
import com.lanveria.GameHost;
import com.lanveria.doubleddz_mm.R;
import com.lanveria.engine.ShadowAppActivity;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.SMSG;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Issue 9: QQ, 360 and phone sign-in, and the routing of the other logins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		Tencent.signIn = null;
		Matrix.signIn = null;
		GameHost.launch();
	}

	/** Runs a sign-in from Lua and gives the dictionary its answer reached Lua with. */
	static Map<String, Object> answer(String key, Runnable call) {
		ShadowAppActivity.reset();
		call.run();
		GameHost.awaitLua("event_call");
		GameHost.drainLuaThread();
		// LuaEventCall names the call whose answer arrived, so an answer from a different call
		// fails here.
		assertEquals(key, dict("LuaEventCall").get("LuaEventCall"));
		return dict(key);
	}

	static SharedPreferences prefs(String name) {
		return AppActivity.mActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void qqConnectLogin() throws Exception {
		// The padded nickname ' Bob ' checks that the name reaches Lua trimmed to "Bob".
		Tencent.signIn = new JSONObject("{openid:'OID',access_token:'TOK',expires_in:7776000,nickname:' Bob ',"
				+ "figureurl:'s',figureurl_1:'m',figureurl_2:'b',gender:'男'}");
		Map<String, Object> d = answer("QQConnectLogin", LuaEvent::QQConnectLogin);
		assertEquals(0, d.get("CallResult"));
		JSONObject user = new JSONObject((String) d.get("QQConnectLogin_result"));
		assertEquals("Bob", user.getString("name"));
		assertEquals("OID", user.getString("sitemid"));
		assertEquals("TOK", user.getString("access_token"));
		// A successful login saves openid and access_token in the qq_login_shared_preference file.
		assertEquals("OID", prefs("qq_login_shared_preference").getString("openid", ""));
		assertEquals("TOK", prefs("qq_login_shared_preference").getString("access_token", ""));

		Tencent.signIn = null;
		// CallResult is 0 on success, -1 when no sign-in is given, and 1 when Tencent reports a
		// UiError.
		assertEquals(-1, answer("QQConnectLogin", LuaEvent::QQConnectLogin).get("CallResult"));
		Tencent.signIn = new UiError(-6, "denied", null);
		assertEquals(1, answer("QQConnectLogin", LuaEvent::QQConnectLogin).get("CallResult"));

		Tencent.signIn = new JSONObject("{openid:'OID',access_token:'TOK',expires_in:1}");
		ConnectivityManager cm = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device appear offline; the login must then answer -1 and
		// toast net_no_ready.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, answer("QQConnectLogin", LuaEvent::QQConnectLogin).get("CallResult"));
		assertEquals(AppActivity.mActivity.getString(R.string.net_no_ready), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqLogoutDropsTheSavedLogin() {
		prefs("qq_login_shared_preference").edit().putString("openid", "OID").putString("access_token", "TOK").commit();
		LuaEvent.QQLogout();
		GameHost.idle();
		assertFalse(prefs("qq_login_shared_preference").contains("access_token"));
	}

	@Test
	public void qiHoo360LoginAndLogout() throws Exception {
		Context app = AppActivity.mActivity.getApplicationContext();
		Bundle meta = new Bundle();
		meta.putString("QHOPENSDK_APPKEY", "K360");
		// Puts QHOPENSDK_APPKEY into the app's manifest meta-data, where Matrix.getAppKey reads
		// it, so the result carries appkey K360.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		AppGame.QiHoo360AppScrect = "S360";
		// error_code 0 means success, and content.code becomes authorCode; another code, such as
		// 4010201 below, gives CallResult 1.
		Matrix.signIn = "{\"error_code\":0,\"content\":{\"code\":\"AC1\"}}";
		Map<String, Object> d = answer("QiHoo360Login", LuaEvent::QiHoo360Login);
		assertEquals(0, d.get("CallResult"));
		JSONObject r = new JSONObject((String) d.get("QiHoo360Login_result"));
		assertEquals("AC1", r.getString("authorCode"));
		assertEquals("K360", r.getString("appkey"));
		assertEquals("S360", r.getString("appsecret"));

		Matrix.signIn = "{\"error_code\":4010201,\"content\":{\"code\":\"AC2\"}}";
		assertEquals(1, answer("QiHoo360Login", LuaEvent::QiHoo360Login).get("CallResult"));

		// Logout must leave the qiHoo360Login preferences completely empty, not just drop the
		// code.
		prefs("qiHoo360Login").edit().putString("code", "AC1").commit();
		LuaEvent.QiHoo360Logout();
		GameHost.idle();
		assertTrue(prefs("qiHoo360Login").getAll().isEmpty());
	}

	@Test
	public void phoneNumLoginGivesImeiAndModel() throws Exception {
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		// The fifteen-digit device id set above must come back unchanged as imei, with Build.MODEL
		// as the name.
		Map<String, Object> d = answer("PhoneNumLogin", LuaEvent::PhoneNumLogin);
		JSONObject r = new JSONObject((String) d.get("PhoneNumLogin_result"));
		assertEquals("860000000000001", r.getString("imei"));
		assertEquals(Build.MODEL, r.getString("name"));
	}

	@Test
	public void otherLoginsReachTheirListeners() throws Exception {
		Map<Integer, Object> got = new ConcurrentHashMap<>();
		// The assertions pair 120 with SinaAppKey, 131 with RenRenAppKey and kFBLogin with the
		// Facebook data. The logouts and the guest login (121, 132, 160) send an empty string.
		for (int code : new int[] {120, 121, 131, 132, SMSG.kFBLogin, 160}) {
			HandMachine.getHandMachine().addEventListener(code, data -> got.put(code, data));
		}
		AppGame.SinaAppKey = "SK";
		AppGame.RenRenAppKey = "RK";
		dict("FBLogin").put("FBLogin", "{\"appId\":\"FB1\"}");
		dict("SinaLogout").put("uninstall", 1);
		LuaEvent.SinaLogin();
		LuaEvent.SinaLogout();
		LuaEvent.RenRenLogin();
		LuaEvent.RenRenLogout();
		LuaEvent.FBLogin();
		LuaEvent.GuestZhLogin();
		// Idling the host and then draining the Lua thread lets work on both finish before the
		// listener results are read.
		GameHost.idle();
		GameHost.drainLuaThread();
		assertEquals("SK", new JSONObject((String) got.get(120)).getString("appKey"));
		assertEquals("RK", new JSONObject((String) got.get(131)).getString("appKey"));
		// Facebook data arrives as a Bundle whose "data" entry is the FBLogin string, unchanged.
		assertEquals("{\"appId\":\"FB1\"}", ((Bundle) got.get(SMSG.kFBLogin)).getString("data"));
		assertEquals("", got.get(121));
		assertEquals("", got.get(132));
		assertEquals("", got.get(160));
	}
}
