/*
 * Tests that sharing calls started from LuaEvent reach their targets. QQ and Qzone report a result
 * back to Lua. WeChat shares build a SendMessageToWX request, captured in WXAPIFactory.lastReq.
 * Without WeChat installed, a toast is shown instead. Each test starts from a freshly launched
 * host. Helpers install a WeChat package, fill the dictionaries a share reads, and run a share,
 * then idle the host so posted work finishes before the captured request is read.
 */
package com.lanveria.social;

import static com.lanveria.GameHost.dict;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.lanveria.GameHost;
import com.lanveria.doubleddz_mm.R;
import com.lanveria.engine.ShadowAppActivity;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.LuaEvent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.List;

/** Issue 9: sharing to QQ, Qzone, WeChat and Weibo, and the WeChat check. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() {
		// lastReq is cleared before launch so that a request left from an earlier test cannot be
		// read as this test's answer.
		WXAPIFactory.lastReq = null;
		GameHost.launch();
		ShadowAppActivity.reset();
	}

	/**
	 * Registers a package named com.tencent.mm with Robolectric's package manager, which lets the
	 * app's WeChat checks find WeChat installed; tests that skip this run without WeChat.
	 */
	static void installWeChat() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(AppActivity.mActivity.getPackageManager()).installPackage(wx);
	}

	/**
	 * Clears the captured request, runs the share and idles the host, then returns the last
	 * request recorded, or null when nothing was sent, which the no-WeChat test relies on.
	 */
	static SendMessageToWX.Req sent(Runnable share) {
		WXAPIFactory.lastReq = null;
		share.run();
		GameHost.idle();
		return (SendMessageToWX.Req) WXAPIFactory.lastReq;
	}

	/**
	 * Each of the three WeChat dictionaries gets distinct values (T, TL, M and three different
	 * URLs), so every assertion can tell which dictionary a request was built from.
	 */
	static void fillWeChatShares() {
		dict("shareToWeixin").put("appid", "wxA");
		dict("shareToWeixin").put("title", "T");
		dict("shareToWeixin").put("text", "X");
		dict("shareToWeixin").put("webpageUrl", "http://u/");
		dict("shareToWeixin").put("imgPath", "p.png");
		dict("shareToWeixinTimeline").put("appid", "wxA");
		dict("shareToWeixinTimeline").put("text", "TL");
		dict("shareToWeixinTimeline").put("webpageUrl", "http://t/");
		dict("shareToWeixinTimeline").put("imgPath", "p.png");
		dict("SendFeedWx").put("appid", "wxA");
		dict("SendFeedWx").put("message", "M");
		dict("SendFeedWx").put("url", "http://f/");
	}

	@Test
	public void shareToQQAndQzoneReportTheirResult() {
		// With signIn set, the QQ share is expected to report result 1; with signIn null, the
		// Qzone share below reports 0.
		Tencent.signIn = new JSONObject();
		dict("shareToQQ").put("title", "T");
		dict("shareToQQ").put("imgLocalUrl", "p.png");
		LuaEvent.shareToQQ();
		GameHost.awaitLua("NativeEvent.onShareResult");
		assertEquals(1, dict("onShareResult").get("result"));

		ShadowAppActivity.reset();
		Tencent.signIn = null;
		dict("shareToQzone").put("title", "T");
		LuaEvent.shareToQzone();
		GameHost.awaitLua("NativeEvent.onShareResult");
		assertEquals(0, dict("onShareResult").get("result"));
	}

	@Test
	public void weChatSharesAreSentWhenWeChatIsInstalled() {
		installWeChat();
		fillWeChatShares();
		SendMessageToWX.Req req = sent(LuaEvent::shareToWeixin);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("T", req.message.title);
		assertEquals("X", req.message.description);
		assertEquals("http://u/", req.message.mediaObject.webpageUrl);
		// The thumbnail is built from imgPath p.png; here only its presence is checked.
		assertNotNull(req.message.thumbData);

		req = sent(LuaEvent::shareToWeixinTimeline);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("TL", req.message.title);
		assertEquals("http://t/", req.message.mediaObject.webpageUrl);

		req = sent(LuaEvent::SendFeedWx);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// SendFeedWx takes its title from the wx_shareTx string resource; its dictionary supplies
		// only the message and URL.
		assertEquals(AppActivity.mActivity.getString(R.string.wx_shareTx), req.message.title);
		assertEquals("M", req.message.description);
		assertEquals("http://f/", req.message.mediaObject.webpageUrl);
	}

	@Test
	public void weChatShareOfAPhotoSendsAThumbnailWithinWeChatsLimit() throws Exception {
		installWeChat();
		fillWeChatShares();
		// A 640x480 bitmap of random opaque pixels compresses poorly, so the JPEG is large and its
		// thumbnail must be shrunk. Seed 1 makes the file the same on every run.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Random noise = new Random(1);
		for (int y = 0; y < photo.getHeight(); y++)
			for (int x = 0; x < photo.getWidth(); x++)
				photo.setPixel(x, y, 0xff000000 | noise.nextInt(0x1000000));
		// The photo is written into mImagePath, the folder that imgPath is resolved against.
		try (FileOutputStream out = new FileOutputStream(AppActivity.mActivity.mImagePath + "photo.jpg")) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		dict("shareToWeixin").put("type", 1);
		dict("shareToWeixin").put("imgPath", "photo.jpg");
		SendMessageToWX.Req req = sent(LuaEvent::shareToWeixin);
		// 32 * 1024 = 32768 bytes is the cap; the message shows the actual size if the check
		// fails.
		assertTrue(req.message.thumbData.length + " bytes", req.message.thumbData.length <= 32 * 1024);
	}

	@Test
	public void weChatSharesToastWithoutWeChat() {
		fillWeChatShares();
		String noWx = AppActivity.mActivity.getString(R.string.no_support_wx);
		// WeChat is not installed here, so each of the three shares must send nothing and toast
		// no_support_wx; the toast is reset before each share so each check sees only its own.
		for (Runnable share : new Runnable[] {LuaEvent::shareToWeixin, LuaEvent::shareToWeixinTimeline, LuaEvent::SendFeedWx}) {
			ShadowToast.reset();
			assertNull(sent(share));
			assertEquals(noWx, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void isWxAvailableAnswersOneOrZero() {
		// "0" runs first, because once the package is installed it stays installed for the rest of
		// the test.
		for (String expected : new String[] {"0", "1"}) {
			if (expected.equals("1")) {
				installWeChat();
			}
			ShadowAppActivity.reset();
			dict("isWxAvailable").put("appid", "wxA");
			LuaEvent.isWxAvailable();
			GameHost.awaitLua("NativeEvent.isWxAvailable");
			// The Lua thread is drained after the call is seen, so the Available value read next
			// is the one this call stored.
			GameHost.drainLuaThread();
			assertEquals(expected, dict("isWxAvailable").get("Available"));
		}
	}

	@Test
	public void shareToWeiboPostsItsDataBeforeTheSinaLogin() throws Exception {
		List<Object> got = new ArrayList<>();
		// Each recorded entry is the code, a space, then the data, so substring(4) strips a
		// three-digit code and its space, e.g. "299 {...}" becomes "{...}".
		for (int code : new int[] {299, 120}) {
			HandMachine.getHandMachine().addEventListener(code, data -> got.add(code + " " + data));
		}
		AppGame.SinaAppKey = "SK";
		dict("shareToWeibo").put("text", "hi");
		dict("shareToWeibo").put("imgPath", "p.png");
		LuaEvent.shareToWeibo();
		GameHost.idle();
		GameHost.drainLuaThread();
		// Exactly two events are expected: the share data (299) first, then the Sina login (120)
		// that carries SinaAppKey.
		assertEquals(2, got.size());
		JSONObject share = new JSONObject(((String) got.get(0)).substring(4));
		assertEquals("hi", share.getString("shareText"));
		assertEquals(AppActivity.mActivity.mImagePath + "p.png", share.getString("shareImgPath"));
		assertEquals("SK", new JSONObject(((String) got.get(1)).substring(4)).getString("appKey"));
	}
}
