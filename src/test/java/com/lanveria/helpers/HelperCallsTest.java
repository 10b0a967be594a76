/*
 * Checks the helpers behind LuaEvent's hash, SIM, network, toast and analytics calls, and the Log
 * wrapper. Inputs go in through Robolectric shadows or the dictionary named after each call, and
 * answers are read back from a dictionary, the latest toast, MobclickAgent's recorded lists or
 * ShadowLog. Each test starts from a fresh GameHost.launch, so the launch's own work, such as
 * creating the log file, is already done when the test begins.
 */
package com.lanveria.helpers;

import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanveria.GameHost;
import com.lanveria.doubleddz_mm.R;
import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Issue 4: the helpers behind LuaEvent's device, toast, analytics and hash calls, and Log. */
@RunWith(RobolectricTestRunner.class)
public class HelperCallsTest {

	@Before
	public void setUp() {
		GameHost.launch();
	}

	@Test
	public void sha1GivesTheHexDigest() {
		dict("sha1").put("input", "abc");
		LuaEvent.sha1();
		// The expected value is the well-known SHA-1 of abc, in lower-case hex.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", dict("sha1").get("output"));
	}

	@Test
	public void simCallsReadTheSubscriberIdAndNumber() {
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow TelephonyManager supplies the subscriber id and line number that the three
		// SIM calls read back.
		shadowOf(tm).setSubscriberId("460011234567890");
		shadowOf(tm).setLine1Number("13800138000");
		LuaEvent.getSimCardType();
		assertEquals(2, dict("SimCardType").get("type"));
		LuaEvent.getSubscriberId();
		assertEquals("460011234567890", dict("SimSubscriberId").get("id"));
		LuaEvent.getPhoneNum();
		assertEquals("13800138000", dict("GetPhoneNum").get("phoneNum"));
	}

	@Test
	public void networkCallsNameTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) AppActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A wifi network is named wifi; a mobile one is named by its extra info in lower case, so
		// CMNET becomes cmnet; with no active network the name is none and CheckDeviceNetwork
		// gives result 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		LuaEvent.getNetworkType();
		assertEquals("wifi", dict("networkType").get("type"));
		LuaEvent.CheckDeviceNetwork();
		assertEquals(1, dict("CheckDeviceNetwork").get("result"));
		// The reported type is the ConnectivityManager constant of the active network.
		assertEquals(ConnectivityManager.TYPE_WIFI, dict("CheckDeviceNetwork").get("type"));

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("CMNET");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		LuaEvent.getNetworkType();
		assertEquals("cmnet", dict("networkType").get("type"));

		shadowOf(cm).setActiveNetworkInfo(null);
		LuaEvent.getNetworkType();
		assertEquals("none", dict("networkType").get("type"));
		LuaEvent.CheckDeviceNetwork();
		assertEquals(0, dict("CheckDeviceNetwork").get("result"));
	}

	@Test
	public void showToastShowsTextAndStringResources() {
		dict("ShowToast").put("text", "hello");
		LuaEvent.showToast();
		// Runs whatever the helper posted to the main looper before the latest toast is read.
		GameHost.idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// UtilTool.showToast also takes a string resource id and shows that resource's text.
		UtilTool.showToast(R.string.net_no_ready);
		GameHost.idle();
		assertEquals(AppActivity.mActivity.getString(R.string.net_no_ready), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flurryCallsReachUmeng() {
		dict("FlurryEvent").put("eventName", "game_win");
		LuaEvent.FlurryEvent();
		// MobclickAgent's events and errors lists record each call in order, so the last entry is
		// the one just sent.
		assertEquals("game_win", last(MobclickAgent.events));
		dict("FlurryError").put("type", "lua");
		dict("FlurryError").put("error", "nil value");
		LuaEvent.FlurryError();
		// Only the error text, not the type, is expected to reach the errors list.
		assertEquals("nil value", last(MobclickAgent.errors));
	}

	@Test
	public void logErrorLineCarriesStackText() {
		// After Log.init, Log.e with a message writes one line holding the message and a
		// Throwable's stack trace that starts in Log.e; given an exception it writes that
		// exception's text and the stack from where it was created, here this test method.
		Log.init(AppActivity.mActivity, 1);
		Log.e("Issue4", "boom");
		String line = last(ShadowLog.getLogsForTag("Issue4")).msg;
		assertTrue(line, line.contains(" boom java.lang.Throwable"));
		assertTrue(line, line.contains("at com.lanveria.entity.common.Log.e("));
		Log.e("Issue4", new IllegalStateException("bad state"));
		line = last(ShadowLog.getLogsForTag("Issue4")).msg;
		assertTrue(line, line.contains("java.lang.IllegalStateException: bad state"));
		assertTrue(line, line.contains("at com.lanveria.helpers.HelperCallsTest.logErrorLineCarriesStackText("));
	}

	@Test
	public void logFileIsMadeOnFirstStart() {
		// AppGame's start ran Log.init before anything made the package folder.
		String pkg = AppActivity.mActivity.getPackageName();
		// log.txt must exist right after launch, in the folder Log.getLogPath gives for the
		// package name.
		assertTrue(new File(Log.getLogPath(pkg), "log.txt").isFile());
	}

	private static <T> T last(List<T> list) {
		// Throws on an empty list, which also fails the test when nothing was logged.
		return list.get(list.size() - 1);
	}
}
