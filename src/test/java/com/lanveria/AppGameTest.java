/*
 * Runs AppGame under Robolectric and calls LuaEvent's entry points the way the engine does. A test
 * fills a dictionary with AppActivity.dict_set_*, calls the event and lets queued work run with
 * idle or drainLuaThread. It then checks the views, dialogs, intents, alarms, notifications or Lua
 * call that followed. GameHost supplies the launched activity, the dictionary reader and the
 * waits, and ShadowAppActivity records Lua calls and volumes. Dictionary values persist between
 * calls within a test, so a later call reuses fields an earlier one set, as the web view and back
 * button tests rely on.
 */
package com.lanveria;

import static com.lanveria.GameHost.dict;
import static com.lanveria.GameHost.drainLuaThread;
import static com.lanveria.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.lanveria.doubleddz_mm.R;
import com.lanveria.engine.ShadowAppActivity;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The game's start and the core jobs of AppActivity and LuaEvent, run as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class AppGameTest {

    private AppGame game;

    @Before
    public void setUp() {
        game = GameHost.launch();
        // Clears the kill record so that killed() reports only kills this test causes.
        ShadowProcess.clearKilledProcesses();
    }

    private static boolean killed() {
        // ShadowProcess records killProcess calls instead of ending the JVM; this checks the
        // game's own pid.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void launchFillsAppInfoAndVersion() {
        LuaEvent.InitAppInfo();
        assertEquals("1.0", dict("app_info").get("bundle_version"));
        assertEquals(1, dict("app_info").get("version_code"));
        assertEquals(Build.MODEL, dict("app_info").get("device_name"));
        assertEquals(Build.CPU_ABI, dict("app_info").get("cpu_type"));
        assertEquals("android", dict("app_info").get("target_platform"));
        // A string name looked up through AppGame.GetString must give the same text as its
        // resource id.
        assertEquals(game.getString(R.string.net_no_ready), game.getString(AppGame.GetString("net_no_ready")));

        LuaEvent.Version_sync();
        // Version_sync reports the code as the string "1", while app_info holds the int 1.
        assertEquals("1", dict("Version_sync").get("versionCode"));
        assertEquals("1.0", dict("Version_sync").get("versionName"));
        GameHost.awaitLua("NativeEvent.onBecomeActive");
    }

    /**
     * One public static String field for SetResItem2 to read.
     */
    public static class Messages {
        public static final String win = "You win";
    }

    @Test
    public void stringMessagesKeepTheirText() {
        // SetResItem2 is expected to fill the map from Messages' public static fields, keyed by
        // field name.
        AppGame.SetResItem2(Messages.class, AppGame.mStringMsgMap);
        assertEquals("You win", AppGame.GetStringMsg("win"));
    }

    @Test
    public void osTimeoutFiresWithItsIdUnlessCleared() {
        AppActivity.dict_set_int("OSTimeout", "id", 1001);
        AppActivity.dict_set_int("OSTimeout", "ms", 50);
        LuaEvent.SetOSTimeout();
        AppActivity.dict_set_int("OSTimeout", "id", 1002);
        LuaEvent.SetOSTimeout();
        // The clear comes while the dictionary holds id 1002. Only one callback may follow the 60
        // ms idle, which is past the 50 ms delay, and it must leave id 1001.
        LuaEvent.ClearOSTimeout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        drainLuaThread();
        assertEquals(1, ShadowAppActivity.calls().stream().filter("OSTimeoutCallback"::equals).count());
        assertEquals(1001, dict("OSTimeout").get("id"));
    }

    @Test
    public void backKeyReachesLuaThroughTheGameView() {
        // The key goes to the GL view itself, not through the activity.
        game.mGLView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameHost.awaitLua("NativeEvent.onKeyDown");
        assertEquals("BackKey", dict("KeyDown").get("key"));
    }

    @Test
    public void exitExitAppAndKillProcessEndTheProcess() {
        // Each exit is checked on its own, with the kill record cleared in between.
        LuaEvent.Exit();
        idle();
        assertTrue(killed());
        ShadowProcess.clearKilledProcesses();
        LuaEvent.ExitApp();
        idle();
        assertTrue(killed());
        ShadowProcess.clearKilledProcesses();
        LuaEvent.killProcess();
        idle();
        assertTrue(killed());
    }

    @Test
    public void updateVersionOpensTheUpdatePageOnce() {
        AppActivity.dict_set_string("updateVersion", "updateUrl", "http://127.0.0.1/new.apk");
        LuaEvent.updateVersion();
        idle();
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals("http://127.0.0.1/new.apk", open.getDataString());
        // Exactly one activity is started, and the game itself finishes.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(game.isFinishing());
    }

    @Test
    public void volumesFallBackToHalfForANonNumber() {
        AppActivity.dict_set_string("setBgMusic", "bgMusic__sync", "0.25");
        LuaEvent.setBgMusic();
        assertEquals(0.25f, ShadowAppActivity.backgroundMusicVolume, 0f);
        AppActivity.dict_set_string("setBgSound", "bgSound__sync", "loud");
        // "loud" cannot be parsed, so the effects volume falls back to 0.5; "0.25" is taken as it
        // is.
        LuaEvent.setBgSound();
        assertEquals(0.5f, ShadowAppActivity.effectsVolume, 0f);
    }

    @Test
    public void maskedLoadingShowsTheSpinnerAndStopsTouches() {
        List<MotionEvent> touches = new ArrayList<>();
        // The listener records every touch that reaches the game view, so an empty list means the
        // mask held it back.
        game.mGLView.setOnTouchListener((v, e) -> touches.add(e));
        View spinner = game.findViewById(R.id.progressBar1);
        AppActivity.dict_set_int("ShowLoading", "mask", 1);
        LuaEvent.ShowLoading();
        idle();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        game.mGLView.dispatchTouchEvent(touch());
        assertTrue(touches.isEmpty());

        LuaEvent.HideLoading();
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
        // After HideLoading the same kind of touch gets through, making the count 1.
        game.mGLView.dispatchTouchEvent(touch());
        assertEquals(1, touches.size());
    }

    private static MotionEvent touch() {
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void startScreenAndLoadDialogClose() {
        // The latest dialog at this point is the load dialog opened during launch, as no step of
        // this test has shown one yet.
        Dialog load = ShadowDialog.getLatestDialog();
        assertTrue(load.isShowing());
        ViewGroup content = game.findViewById(android.R.id.content);
        int views = content.getChildCount();
        LuaEvent.CloseStartScreen();
        drainLuaThread();
        // Closing the start screen removes exactly one child from the content frame.
        assertEquals(views - 1, content.getChildCount());
        LuaEvent.CloseLoadDialog();
        drainLuaThread();
        assertFalse(load.isShowing());
    }

    @Test
    public void alertButtonsReachLuaAndTheErrorDialogReboots() {
        AppActivity.dict_set_string("ShowAlert", "title", "t");
        AppActivity.dict_set_string("ShowAlert", "content", "c");
        AppActivity.dict_set_string("ShowAlert", "okBut", "ok");
        AppActivity.dict_set_string("ShowAlert", "cancelBut", "no");
        LuaEvent.ShowAlert();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button maps to butIndex 0.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.awaitLua("NativeEvent.onAlertButtonClick");
        assertEquals(0, dict("AlertButtonClick").get("butIndex"));

        LuaEvent.ShowAlert();
        idle();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // HitAlert must dismiss the alert that is showing.
        LuaEvent.HitAlert();
        idle();
        assertFalse(alert.isShowing());

        AppActivity.dict_set_string("PopupErrorDialog", "msg", "boom");
        LuaEvent.PopupErrorDialog();
        idle();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the error dialog ends the process and leaves an alarm scheduled.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(killed());
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void exitOnBackgroundFiresWhileAwayButNotAfterAResume() {
        AppActivity.dict_set_int("ExitAppOnBackground", "time", 1000);
        LuaEvent.ExitAppOnBackground();
        idle();
        GameHost.controller.pause();
        // Resuming before the 1000 ms timeout, then waiting 1500 ms, must not end the process.
        GameHost.controller.resume();
        GameHost.sleep(1500);
        idle();
        assertFalse(killed());

        AppActivity.dict_set_int("ExitAppOnBackground", "time", 30);
        LuaEvent.ExitAppOnBackground();
        idle();
        GameHost.controller.pause();
        // Staying paused 300 ms past a 30 ms timeout ends the process and posts one notification
        // whose tap intent opens AppGame.
        GameHost.sleep(300);
        idle();
        assertTrue(killed());
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(AppGame.class.getName(), open.getComponent().getClassName()); // a tap opens the game
    }

    @Test
    public void delayedNotificationIsScheduledInSeconds() {
        // The delay is given in seconds.
        Utility.instance.startNotification("key", "come back", 60);
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        // The seconds between the alarm and now are 60 + 10 = 70; integer division drops the part
        // of a second the test itself takes.
        assertEquals(70, (at - ShadowSystem.currentTimeMillis()) / 1000); // 60 s and the 10 s added
    }

    @Test
    public void webViewJobs() {
        AppActivity.dict_set_int("NewWebView", "width", 200);
        AppActivity.dict_set_int("NewWebView", "height", 100);
        LuaEvent.NewWebView();
        idle();
        // Handles count up from this one: the second NewWebView gets handle + 1 and the
        // full-screen one gets handle + 2.
        int handle = (Integer) dict("NewWebView").get("handle");
        AppActivity.dict_set_int("ShowView", "handle", handle);
        LuaEvent.ShowView();
        idle();
        // The last child of the content frame is an outer layout whose first child is an inner
        // layout holding the WebView; web.getParent() below is that inner layout.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) content().getChildAt(content().getChildCount() - 1)).getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, web.getVisibility());

        AppActivity.dict_set_int("SetWebViewUrl", "handle", handle);
        AppActivity.dict_set_string("SetWebViewUrl", "url", "http://127.0.0.1/page");
        LuaEvent.SetWebViewUrl();
        idle();
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://127.0.0.1/page", shadowWeb.getLastLoadedUrl());
        // The custom-scheme link returns true and sends Lua the part after the host, "pay?x=1".
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "lanveria://ddz/pay?x=1"));
        GameHost.awaitLua("NativeEvent.onWebViewShouldStartLoad");
        assertEquals("pay?x=1", dict("WebViewShouldStartLoad").get("request"));
        shadowWeb.getWebViewClient().onPageFinished(web, "http://127.0.0.1/page");
        GameHost.awaitLua("NativeEvent.onWebViewDidFinishLoad");
        // A finished page reports result 1 to Lua.
        assertEquals(1, dict("WebViewDidFinishLoad").get("result"));

        shadowWeb.setCanGoBack(true);
        AppActivity.dict_set_int("GoBackWebView", "handle", handle);
        LuaEvent.GoBackWebView();
        idle();
        // With canGoBack true, GoBackWebView reports 1 and calls goBack once.
        assertEquals(1, dict("GoBackWebView").get("result"));
        assertEquals(1, shadowWeb.getGoBackInvocations());
        GameHost.awaitLua("NativeEvent.onWebViewGoBack");

        AppActivity.dict_set_int("NewWebView", "x", 100);
        // Its width and height stay 200 by 100 from the first call, because the dictionary keeps
        // them.
        LuaEvent.NewWebView(); // a second view: only the moved one changes
        idle();
        View other = (View) ((ViewGroup) content().getChildAt(content().getChildCount() - 1)).getChildAt(0);
        int otherLeft = other.getPaddingLeft();
        AppActivity.dict_set_int("changeWebViewPosAndSize", "handle", handle);
        AppActivity.dict_set_int("changeWebViewPosAndSize", "x", 10);
        AppActivity.dict_set_int("changeWebViewPosAndSize", "y", 20);
        AppActivity.dict_set_int("changeWebViewPosAndSize", "width", 100);
        AppActivity.dict_set_int("changeWebViewPosAndSize", "height", 50);
        LuaEvent.changeWebViewPosAndSize();
        idle();
        View inner = (View) web.getParent();
        // Position is applied as padding of the inner layout. So x=10 gives a left padding above 0
        // but below that of the view at x=100, which must stay unchanged.
        assertTrue(inner.getPaddingLeft() > 0 && inner.getPaddingLeft() < otherLeft);
        assertTrue(inner.getPaddingRight() > 0);
        assertEquals(otherLeft, other.getPaddingLeft());

        // With checkActivities on, startActivity throws when nothing resolves the intent, so the
        // test fails unless the download listener handles that.
        shadowOf(game.getApplication()).checkActivities(true); // no app here takes the link
        shadowWeb.getDownloadListener().onDownloadStart("http://127.0.0.1/ddz.apk", "", "",
                "application/vnd.android.package-archive", 1);
        shadowOf(game.getApplication()).checkActivities(false);

        AppActivity.dict_set_int("webviewPayResponseCallback", "handle", handle);
        AppActivity.dict_set_string("webviewPayResponseCallback", "result", "1");
        AppActivity.dict_set_string("webviewPayResponseCallback", "orderid", "o1");
        AppActivity.dict_set_string("webviewPayResponseCallback", "msg", "ok");
        LuaEvent.webviewPayResponseCallback();
        idle();
        // The three values are quoted, in order, into a payResponseCallback call.
        assertEquals("javascript:payResponseCallback(\"1\", \"o1\", \"ok\")", shadowWeb.getLastLoadedUrl());

        AppActivity.dict_set_int("HideView", "handle", handle);
        LuaEvent.HideView();
        idle();
        assertEquals(View.GONE, web.getVisibility());
        // This ShowView, queued before DelView runs, must not leave the view visible.
        LuaEvent.ShowView();
        AppActivity.dict_set_int("DelView", "handle", handle);
        LuaEvent.DelView();
        idle();
        assertEquals(View.GONE, web.getVisibility());
        // A deleted handle can no longer be shown.
        LuaEvent.ShowView();
        idle();
        assertEquals(View.GONE, web.getVisibility());

        // NewFullScreenWebView reports its handle in the NewWebView dictionary.
        LuaEvent.NewFullScreenWebView();
        idle();
        assertEquals(handle + 2, dict("NewWebView").get("handle"));
    }

    @Test
    public void backButtonClickReachesLua() {
        AppActivity.dict_set_int("newBackButton", "width", 60);
        AppActivity.dict_set_int("newBackButton", "height", 30);
        // The second call keeps width and height from the first and moves the button to 700, 400.
        LuaEvent.newBackButton();
        AppActivity.dict_set_int("newBackButton", "x", 700);
        AppActivity.dict_set_int("newBackButton", "y", 400);
        LuaEvent.newBackButton(); // the second call replaces the first button
        idle();
        List<Button> backs = new ArrayList<>();
        // Collects every content child whose first child is a Button, to show that the first
        // button was replaced rather than kept beside the new one.
        for (int i = 0; i < content().getChildCount(); i++) {
            View child = content().getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof Button) {
                backs.add((Button) ((ViewGroup) child).getChildAt(0));
            }
        }
        // Only one button remains, and it sits in the last child of the content frame.
        assertEquals(1, backs.size());
        ViewGroup layout = (ViewGroup) content().getChildAt(content().getChildCount() - 1);
        Button back = (Button) layout.getChildAt(0);
        assertEquals(back, backs.get(0));
        back.performClick();
        GameHost.awaitLua("NativeEvent.onBackButtonClick");
        LuaEvent.hideBackButton();
        idle();
        // hideBackButton empties the button's layout.
        assertEquals(0, layout.getChildCount());
    }

    private ViewGroup content() {
        return game.findViewById(android.R.id.content);
    }
}
