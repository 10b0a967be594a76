/*
 * Checks, under Robolectric, the LuaEvent jobs that reach the device and the file system:
 * vibration and battery, text measuring and text bitmaps, JSON unescaping, engine paths, storage
 * state, screen brightness, intents, alarms, the clipboard, package versions, stored channel and
 * push values, the IP address, logging, the installer notification and shortcuts. Each test puts
 * its inputs into a named dictionary through GameHost.dict and calls a static LuaEvent job. Where
 * the job's work must run first, the test calls idle. It then reads the result back from the same
 * dictionary or another one. setUp launches the game before every test, and the private helpers at
 * the end wrap the package check, the started-intent checks and path canonicalising.
 */
package com.lanveria.made;

import static com.lanveria.GameHost.dict;
import static com.lanveria.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;

import com.lanveria.GameHost;
import com.lanveria.doubleddz_mm.R;
import com.lanveria.engine.ShadowAppBitmap;
import com.lanveria.entity.common.Log;

import org.apache.http.conn.util.InetAddressUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

/** Issue 3: LuaEvent's device, text, storage, intent and stored-value jobs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * The launched game activity; its system services and their shadows are where each job's
	 * effects are observed.
	 */
	private AppGame game;

	@Before
	public void setUp() {
		game = GameHost.launch();
	}

	@Test
	public void deviceShakeVibratesAndBatteryLevelIsRead() {
		LuaEvent.DeviceShake();
		// Runs pending main-looper work before the shadow vibrator is read, so the 300 ms
		// vibration the job asked for is already recorded.
		idle();
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		LuaEvent.GetBatteryLevel();
		assertEquals(0.8, (Double) dict("GetBatteryLevel").get("GetBatteryLevel"), 1e-6);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
	public void textIsMeasuredAndDrawnForTheEngine() {
		// getTextBounds takes text, font size and a width limit, and writes the measured width as
		// result and the text that fits as string.
		dict("getTextBounds").put("text", "Landlord wins");
		dict("getTextBounds").put("fontSize", 20);
		dict("getTextBounds").put("widthLimit", 1000);
		LuaEvent.getTextBounds();
		// With a limit of 1000 the whole text fits, so string comes back unchanged and result is
		// the full width.
		int full = (Integer) dict("getTextBounds").get("result");
		assertTrue(full > 0);
		assertEquals("Landlord wins", dict("getTextBounds").get("string"));
		// Halving the measured width forces a cut: the string must end in "..." and be shorter
		// than the full text plus the ellipsis, so at least one character was dropped.
		dict("getTextBounds").put("widthLimit", full / 2);
		LuaEvent.getTextBounds();
		String cut = (String) dict("getTextBounds").get("string");
		assertTrue(cut, cut.endsWith("...") && cut.length() < "Landlord wins...".length());

		// The shadow records the width, height and pixel array of each text bitmap; with width 0
		// there is no wrap width, so this height is that of one line.
		AppBitmap.createTextBitmap("Landlord", "", 20, 0x33, 0, 0, 0);
		int lineHeight = ShadowAppBitmap.lastHeight;
		assertTrue(ShadowAppBitmap.lastWidth > 0 && lineHeight > 0);
		// Four bytes per pixel, so an image of lastWidth by lineHeight must carry exactly width
		// times height times 4 bytes.
		assertEquals(ShadowAppBitmap.lastWidth * lineHeight * 4, ShadowAppBitmap.lastPixels.length);
		// A wrap width of 60 keeps the image at that width and pushes the longer text onto further
		// lines, so it ends up taller than one line.
		AppBitmap.createTextBitmap("Landlord farmer landlord farmer", "", 20, 0x11, 60, 0, 1);
		assertEquals(60, ShadowAppBitmap.lastWidth);
		assertTrue(ShadowAppBitmap.lastHeight > lineHeight);
		AppBitmap.createTextBitmap("Bomb<br>x<br>2", "", 20, 0x11, 300, 0, 8);
		assertEquals(300, ShadowAppBitmap.lastWidth);
		assertTrue(ShadowAppBitmap.lastHeight > 2 * lineHeight); // three lines: the tags are read
		AppBitmap.createTextBitmap("Bomb", "", 20, 0x11, 0, 0, 8); // no width: wrapped at 8 like plain text
		assertEquals(8, ShadowAppBitmap.lastWidth);
	}

	@Test
	public void decodeJsonUnicodeDecodesObjectsAndArrays() {
		dict("DecodeJsonUnicode").put("str", "{\"n\":\"\\u4e2d\"}");
		LuaEvent.DecodeJsonUnicode();
		assertEquals("{\"n\":\"\u4e2d\"}", dict("DecodeJsonUnicode").get("result"));
		// Arrays are decoded the same way as objects.
		dict("DecodeJsonUnicode").put("str", "[\"\\u6587\"]");
		LuaEvent.DecodeJsonUnicode();
		assertEquals("[\"\u6587\"]", dict("DecodeJsonUnicode").get("result"));
		// Text that is not JSON comes back unchanged instead of failing.
		dict("DecodeJsonUnicode").put("str", "not json");
		LuaEvent.DecodeJsonUnicode();
		assertEquals("not json", dict("DecodeJsonUnicode").get("result"));
	}

	@Test
	public void enginePathsAndFileCheck() throws Exception {
		// The image folder is the reference point: the storage root must be its parent and the
		// interactive-expression folder a child of it.
		File images = new File(game.mImagePath);
		LuaEvent.getEngineImagePath();
		assertEquals(game.mImagePath, dict("getEngineImagePath").get("ret"));
		LuaEvent.getEngineStorageRoot();
		// Both sides are canonicalised, so equal folders written in different forms still match.
		assertEquals(images.getParentFile().getCanonicalPath(), canonical("getEngineStorageRoot"));
		LuaEvent.getInterExpResDir();
		assertEquals(new File(images, "interactive_expression").getCanonicalPath(), canonical("getInterExpResDir"));
		File file = new File(images, "seat.png");
		// createNewFile returns false if the file already exists, so this also checks that the
		// image folder starts without it.
		assertTrue(file.createNewFile());
		dict("isFileOrDirectoryExist").put("path", file.getPath());
		LuaEvent.isFileOrDirectoryExist();
		// The existence check answers with the integer 1 or 0, not a boolean.
		assertEquals(1, dict("isFileOrDirectoryExist").get("ret"));
		dict("isFileOrDirectoryExist").put("path", file.getPath() + ".gone");
		LuaEvent.isFileOrDirectoryExist();
		assertEquals(0, dict("isFileOrDirectoryExist").get("ret"));
	}

	@Test
	public void sdcardStateAndInternalUpdatePath() {
		// isSdcardCanWrite fills the sdcard dictionary and getSDCardStateForLua fills
		// TerminalInfoTable; with the default mounted state, noSdcard is 0 and sdcard_state is 1.
		LuaEvent.isSdcardCanWrite();
		LuaEvent.getSDCardStateForLua();
		assertEquals(0, dict("sdcard").get("noSdcard"));
		assertEquals(1, dict("TerminalInfoTable").get("sdcard_state"));
		// Read-only storage counts as no usable card (noSdcard 1) and gives state 2.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		LuaEvent.isSdcardCanWrite();
		LuaEvent.getSDCardStateForLua();
		assertEquals(1, dict("sdcard").get("noSdcard"));
		assertEquals(2, dict("TerminalInfoTable").get("sdcard_state"));
		// Removed storage gives state 0; only getSDCardStateForLua runs again, so noSdcard is not
		// checked here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LuaEvent.getSDCardStateForLua();
		assertEquals(0, dict("TerminalInfoTable").get("sdcard_state"));
		LuaEvent.getInternalUpdatePathForLua();
		String path = (String) dict("TerminalInfoTable").get("internal_update_path");
		// The update path must end in the app_apkUpdate folder with a trailing slash.
		assertTrue(path, path.endsWith("app_apkUpdate/"));
	}

	@Test
	public void brightnessIsSetReadAndKeptAsDefault() {
		ContentResolver cr = game.getContentResolver();
		// The brightness is given as a fraction; after idling, the system setting must read 140
		// and the window brightness the same level divided by 255.
		dict("SetDeviceBrightness").put("value", 0.5);
		LuaEvent.SetDeviceBrightness();
		idle();
		assertEquals(140, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(140 / 255f, game.getWindow().getAttributes().screenBrightness, 1e-4);
		// The setting is changed outside the job, so the next read must come from Settings and not
		// from the value last set.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 71);
		// The read runs on the Lua thread, so that thread is drained before the dictionary is
		// checked; the stored 71 is expected back as 0.2.
		game.runOnLuaThread(LuaEvent::GetDeviceBrightness); // the engine calls from its Lua thread
		GameHost.drainLuaThread();
		assertEquals(0.2, (Double) dict("GetDeviceBrightness").get("value"), 1e-9);
		// SetDefaultDeviceBrightness must copy the current system value, 71, into
		// Utility.defaultBrightness.
		LuaEvent.SetDefaultDeviceBrightness();
		idle();
		assertEquals(71, Utility.defaultBrightness);
	}

	@Test
	public void openUrlUpdateAppAndCallPhoneStartTheirIntents() {
		// Each job takes its target from its own dictionary and starts an activity; assertStarted
		// pops the next started intent, so the three checks must stay in this order.
		dict("OpenUrl").put("url", "http://127.0.0.1/notice");
		LuaEvent.OpenUrl();
		idle();
		assertStarted(Intent.ACTION_VIEW, "http://127.0.0.1/notice");
		dict("UpdateApp").put("url", "http://127.0.0.1/ddz.apk");
		LuaEvent.UpdateApp();
		idle();
		assertStarted(Intent.ACTION_VIEW, "http://127.0.0.1/ddz.apk");
		// The number becomes a tel: URI with ACTION_CALL, which places the call directly rather
		// than opening the dialer.
		dict("callPhone").put("phoneNum", "10086");
		LuaEvent.callPhone();
		idle();
		assertStarted(Intent.ACTION_CALL, "tel:10086");
	}

	@Test
	public void rebootAppSchedulesTheGameAgain() {
		LuaEvent.RebootApp();
		idle();
		// Only the next scheduled alarm is inspected; it must be of type RTC (wall-clock time, no
		// wake-up), and its saved intent must name AppGame.
		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		Intent again = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AppGame.class.getName(), again.getComponent().getClassName());
	}

	@Test
	public void copyTextToClipBoardFillsTheClipboard() {
		dict("copyTextToClipBoard").put("clipText", "room 8848");
		LuaEvent.copyTextToClipBoard();
		idle();
		ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first clip item must hold the text exactly as given.
		assertEquals("room 8848", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void isPackageInstalledWantsAHigherVersion() {
		// A fake installed package at version 2.10.1; isPackageInstalled is expected to answer 1
		// only when the installed version is higher than startVersion.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.partner";
		info.versionName = "2.10.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(game.getPackageManager()).installPackage(info);
		// Parts compare as numbers: 10 is above 9, so 2.10.1 beats 2.9 even though the text "1"
		// sorts before "9".
		assertEquals(1, installed("com.example.partner", "2.9"));
		// An equal version is not enough and gives 0.
		assertEquals(0, installed("com.example.partner", "2.10.1"));
		// 2.10.1 has one more part than 2.10 and so counts as higher.
		assertEquals(1, installed("com.example.partner", "2.10"));
		assertEquals(0, installed("com.example.absent", "1.0"));
		// A part that is not a number, such as beta here, gives 0 rather than an error.
		assertEquals(0, installed("com.example.partner", "2.10.beta"));
	}

	@Test
	public void channelAndPushValues() {
		LuaEvent.GetBGDPChannel();
		assertEquals("lanveria", dict("GetBGDPChannel").get("channelid"));
		// Values committed to the parsechannel preferences are copied into the dictionary of the
		// same name.
		game.getSharedPreferences("parsechannel", 0).edit().putString("appid", "a-1").putString("appkey", "k-1").commit();
		LuaEvent.getAppId();
		LuaEvent.getAppKey();
		assertEquals("a-1", dict("parsechannel").get("appid"));
		assertEquals("k-1", dict("parsechannel").get("appkey"));
		// clientid and ruleid come from the GetuiPush preferences.
		game.getSharedPreferences("GetuiPush", 0).edit().putString("clientid", "cid-7").putInt("ruleid", 9).commit();
		LuaEvent.GetClientId();
		LuaEvent.GetRuleId();
		assertEquals("cid-7", dict("GetuiPush").get("clientid"));
		assertEquals(9, dict("GetuiPush").get("ruleid"));
		// A second read gives an empty id and rule 0, so the first read consumes the stored
		// values.
		LuaEvent.GetClientId();
		LuaEvent.GetRuleId();
		assertEquals("", dict("GetuiPush").get("clientid"));
		assertEquals(0, dict("GetuiPush").get("ruleid"));
	}

	@Test
	public void ipAddressAndOutLog() {
		LuaEvent.GetIPAddress();
		String ip = (String) dict("GetIPAddress").get("ipaddress");
		// The address must be a dotted IPv4 address outside 127.x, so a loopback address does not
		// count as an answer.
		assertTrue(ip, InetAddressUtils.isIPv4Address(ip) && !ip.startsWith("127."));
		Log.init(game, 1); // verbose lines pass once the logger is started, as in a debug start
		dict("OutLog").put("tag", "LuaOut");
		dict("OutLog").put("msg", "cards dealt");
		// OutLog writes under the given tag; the message is expected at the end of the line, after
		// a prefix and a space.
		LuaEvent.OutLog();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LuaOut");
		assertTrue(logs.get(logs.size() - 1).msg.endsWith(" cards dealt"));
	}

	@Test
	public void updateReplaceVersionNotifiesAndOpensTheInstaller() {
		// The space in the file name is given percent-encoded as %20.
		dict("replaceVersion").put("replaceUri", "/sdcard/dl/ddz%20new.apk");
		LuaEvent.updateReplaceVersion();
		Intent install = shadowOf(game).getNextStartedActivity();
		// The installer intent keeps that encoding in its file: URI and uses the package-archive
		// MIME type.
		assertEquals("file:///sdcard/dl/ddz%20new.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The notification is posted with id 2, and its text shows the decoded file name.
		Notification n = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals("ddz new.apk", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void addShortcutBroadcastsOnce() {
		// Called twice, yet only one INSTALL_SHORTCUT broadcast may go out, and it must carry
		// app_name as the shortcut name.
		LuaEvent.addShortcut();
		LuaEvent.addShortcut();
		int sent = 0;
		for (Intent i : shadowOf(game.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				sent++;
				assertEquals(game.getString(R.string.app_name), i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			}
		}
		assertEquals(1, sent);
	}

	@Test
	public void goBackToAlipayAppLaunchesAlipay() throws Exception {
		// Registers a launcher activity for this package so its launch intent resolves; the job
		// must start exactly that component.
		String pkg = "com.eg.android.AlipayGphone";
		ComponentName main = new ComponentName(pkg, pkg + ".Launcher");
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		LuaEvent.goBackToAlipayApp();
		idle();
		assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());
	}

	/**
	 * Runs the package check for a name and minimum version, idles the main looper and drains the
	 * Lua thread, then reads the answer the job wrote into onIsPackageInstalled.
	 */
	private int installed(String packageName, String startVersion) {
		dict("isPackageInstalled").put("packageName", packageName);
		dict("isPackageInstalled").put("startVersion", startVersion);
		LuaEvent.isPackageInstalled();
		idle();
		GameHost.drainLuaThread();
		return (Integer) dict("onIsPackageInstalled").get("installed");
	}

	private void assertStarted(String action, String data) {
		// Pops the next started activity intent, so each call consumes one intent in start order.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(data, started.getDataString());
	}

	/**
	 * Canonical form of the path that a job wrote under ret in the named dictionary.
	 */
	private static String canonical(String dictName) throws Exception {
		return new File((String) dict(dictName).get("ret")).getCanonicalPath();
	}
}
