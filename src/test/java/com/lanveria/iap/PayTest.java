/*
 * Checks LuaEvent's pay starts: StartMMSMSPay through Purchase, StartWxPay building a PayReq for
 * WXAPIFactory, WXPayEntryActivity turning a result code into a NativeEvent call, a dialog and
 * IAPResponseInfo, and the remaining starts that pass their json to HandMachine listeners. Every
 * start takes its order as json_data in the IAPPayInfo dictionary. start() runs it, then idles the
 * main looper and drains the Lua thread so that dialogs and engine calls are recorded. Purchase's
 * paid flag and WXAPIFactory.lastReq are static, so setUp and tearDown reset them before the next
 * test.
 */
package com.lanveria.iap;

import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanveria.GameHost;
import com.lanveria.doubleddz_mm.R;
import com.lanveria.doubleddz_mm.wxapi.WXPayEntryActivity;
import com.lanveria.engine.ShadowAppActivity;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.iap.smspay.MMSMSPay;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Issue 10: MM SMS pay, WeChat pay and its result page, and the routing of the other pay starts. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void setUp() {
		Purchase.setPaid(false);
		WXAPIFactory.lastReq = null;
		GameHost.launch();
		// Drops the engine calls made by the launch, so only calls from the pay code are counted.
		ShadowAppActivity.reset();
	}

	@After
	public void tearDown() {
		Purchase.setPaid(false);
	}

	/** Runs a pay start from Lua with that json_data and lets the answers arrive. */
	static void start(Runnable payStart, String json) {
		// Clearing dialogs and calls first makes dialog() and calls() describe this start only.
		ShadowAlertDialog.reset();
		ShadowAppActivity.reset();
		AppActivity.dict_set_string("IAPPayInfo", "json_data", json);
		payStart.run();
		GameHost.idle();
		GameHost.drainLuaThread();
	}

	static String dialog() {
		// Gives null when no dialog has been shown since the last reset, and the message text
		// otherwise.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static String text(int id) {
		return AppActivity.mActivity.getString(id);
	}

	@Test
	public void startMMSMSPay() throws Exception {
		// The order is lenient JSON, with unquoted keys and single-quoted strings; proom 1 here
		// leads to a result dialog, while the P2 order below with proom 0 shows none.
		String order = "{pmode:218,proom:1,porder:'P1',consumeCode:'C1'}";
		start(LuaEvent::StartMMSMSPay, order);
		// While Purchase is unpaid the order ends with the pay_fail dialog and no record is saved.
		assertEquals(text(R.string.pay_fail), dialog());
		assertFalse(ShadowAppActivity.calls().contains("NativeEvent.savaRecord"));

		Purchase.setPaid(true);
		start(LuaEvent::StartMMSMSPay, order);
		// A paid order makes exactly two engine calls, savaRecord and then onPayResponse, with
		// porder as the serial number in both dictionaries.
		assertEquals(List.of("NativeEvent.savaRecord", "NativeEvent.onPayResponse"), ShadowAppActivity.calls());
		assertEquals("P1", dict("IAPResponseRecord").get("serialNumber"));
		Map<String, Object> info = dict("IAPResponseInfo");
		assertEquals("P1", info.get("serialNumber"));
		assertEquals(218, info.get("pmode"));
		assertEquals(1, info.get("report"));
		assertEquals(text(R.string.pay_success), dialog());
		start(LuaEvent::StartMMSMSPay, "{pmode:218,proom:0,porder:'P2',consumeCode:'C1'}");
		assertEquals("P2", dict("IAPResponseInfo").get("serialNumber"));
		assertNull(dialog());

		// An order lacking porder or consumeCode fails before any engine call is made.
		for (String missing : new String[] {"{pmode:218,consumeCode:'C1'}", "{pmode:218,porder:'P3'}"}) {
			start(LuaEvent::StartMMSMSPay, missing);
			assertEquals(text(R.string.pay_fail), dialog());
			assertTrue(ShadowAppActivity.calls().isEmpty());
		}

		// a fresh SDK whose init has not answered yet: the pay places no order
		Field sdk = MMSMSPay.class.getDeclaredField("sInstance");
		sdk.setAccessible(true);
		// Clearing the static sInstance makes the next start build a new SDK.
		sdk.set(null, null);
		start(LuaEvent::StartMMSMSPay, order);
		assertTrue(ShadowAppActivity.calls().isEmpty());
		assertNull(dialog());
	}

	@Test
	public void startWxPay() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		shadowOf(AppActivity.mActivity.getPackageManager()).installPackage(weChat);
		// The %s placeholder is the sign: S gives a valid order, and the empty string gives one
		// that must be refused.
		String json = "{pmode:171,porder:'W1',appId:'wxA',partnerId:'pa',prepayId:'pr',nonceStr:'n',"
				+ "timeStamp:'1',package:'Sign=WXPay',sign:'%s'}";
		start(LuaEvent::StartWxPay, String.format(json, "S"));
		PayReq req = (PayReq) WXAPIFactory.lastReq;
		// porder travels in extData, which comes back to WXPayEntryActivity as the serial number.
		assertEquals("W1", req.extData);
		assertEquals("wxA", req.appId);
		assertEquals("pr", req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals("S", req.sign);

		WXAPIFactory.lastReq = null;
		start(LuaEvent::StartWxPay, String.format(json, ""));
		assertNull(WXAPIFactory.lastReq);
		// An empty sign sends no request and shows that dialog text instead.
		assertEquals("支付参数错误", dialog());
	}

	@Test
	public void wxPayEntryActivity() {
		// Each row holds the error code, the expected NativeEvent call, the expected dialog text,
		// and the expected msg, or null when msg is not checked.
		Object[][] cases = {
			{0, "NativeEvent.onPayResponse", text(R.string.pay_success), null},
			{-1, "NativeEvent.onPayResponseFail", text(R.string.ten_pay_not_surrport), "ten_pay_not_surrport"},
			{-2, "NativeEvent.onPayResponseCancel", text(R.string.pay_calcel), null},
			{-3, "NativeEvent.onPayResponseFail", "支付请求发送失败", "支付请求发送失败"},
			{-4, "NativeEvent.onPayResponseFail", text(R.string.pay_fail), "pay_fail"},
			{-5, "NativeEvent.onPayResponseFail", text(R.string.pay_nonsupport), "pay_nonsupport"}};
		for (Object[] c : cases) {
			// Each result carries type 5, the row's error code and extData W followed by the code,
			// which must come back as serialNumber.
			Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, 5)
					.putExtra(WXAPIFactory.EXTRA_ERR_CODE, (int) c[0]).putExtra(WXAPIFactory.EXTRA_EXT_DATA, "W" + c[0]);
			ShadowAlertDialog.reset();
			ShadowAppActivity.reset();
			WXPayEntryActivity page = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
			GameHost.idle();
			GameHost.drainLuaThread();
			// The page finishes itself once it has handled the result.
			assertTrue(page.isFinishing());
			assertTrue(c[1] + " " + ShadowAppActivity.calls(), ShadowAppActivity.calls().contains(c[1]));
			assertEquals(c[2], dialog());
			assertEquals("W" + c[0], dict("IAPResponseInfo").get("serialNumber"));
			assertEquals(171, dict("IAPResponseInfo").get("pmode"));
			if (c[3] != null) {
				assertEquals(c[3], dict("IAPResponseInfo").get("msg"));
			}
			// Only code 0 saves a record and sets result to P.
			if ((int) c[0] == 0) {
				assertTrue(ShadowAppActivity.calls().contains("NativeEvent.savaRecord"));
				assertEquals("W0", dict("IAPResponseRecord").get("serialNumber"));
				assertEquals("P", dict("IAPResponseInfo").get("result"));
			}
		}
		ShadowAppActivity.reset(); // a result with no error code is no payment
		Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, 5).putExtra(WXAPIFactory.EXTRA_EXT_DATA, "W")).setup();
		GameHost.idle();
		GameHost.drainLuaThread();
		assertTrue(ShadowAppActivity.calls().contains("NativeEvent.onPayResponseFail"));
		assertFalse(ShadowAppActivity.calls().contains("NativeEvent.savaRecord"));
	}

	@Test
	public void otherPayStartsReachTheirListeners() {
		Object[][] starts = {
			{(Runnable) LuaEvent::AlixPaySimple, 180}, {(Runnable) LuaEvent::AlixPaySimpleStandard, 183},
			{(Runnable) LuaEvent::StartUnionPay, 185}, {(Runnable) LuaEvent::StartHuaFuBaoPay, 189},
			{(Runnable) LuaEvent::StartMobilePay, 190}, {(Runnable) LuaEvent::StartCMCCPay, 31},
			{(Runnable) LuaEvent::StartWoPay, 144}, {(Runnable) LuaEvent::StartUnicomLuomaPay, 146},
			{(Runnable) LuaEvent::StartTelecomPay, 193}, {(Runnable) LuaEvent::startEgamePay, 214},
			{(Runnable) LuaEvent::StartTeleLuomaPay, 215}};
		// A concurrent map, since the listeners may be called from another thread than the test's.
		Map<Integer, Object> heard = new ConcurrentHashMap<>();
		for (Object[] s : starts) {
			final int code = (Integer) s[1];
			// Each listener is registered under the code its start should dispatch to; the start's
			// json must reach it unchanged.
			HandMachine.getHandMachine().addEventListener(code, data -> heard.put(code, data));
			start((Runnable) s[0], "{\"code\":" + code + "}");
			assertEquals("{\"code\":" + code + "}", heard.get(code));
		}
		// One entry per start shows that every start reached its own code and none were shared.
		assertEquals(starts.length, heard.size());

		LuaEvent.IAPGetProductCount();
		// The product count is expected to be 0.
		assertEquals(0, dict("IAPGetProductCount").get("count"));
	}
}
