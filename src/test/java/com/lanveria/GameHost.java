package com.lanveria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.lanveria.engine.ShadowAppActivity;
import com.lanveria.engine.ShadowAppBitmap;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The phone's part for tests: launches the game and waits on the engine stand-in. */
public final class GameHost {

    /** The last launch's lifecycle driver (pause, resume). */
    public static ActivityController<AppGame> controller;

    private GameHost() {
    }

    /** Gives the phone its external storage and battery, then starts AppGame through its own onCreate. */
    public static AppGame launch() {
        // Static state lives on between Robolectric tests, so each launch clears it first.
        // Otherwise one test's listeners, recorded calls and bitmaps would leak into the next.
        try {
            Field machine = HandMachine.class.getDeclaredField("handMachine");
            machine.setAccessible(true);
            machine.set(null, null); // each launch registers the modules' listeners afresh
            ShadowAppActivity.reset();
            ShadowAppBitmap.reset();
        } catch (ReflectiveOperationException e) {
            // A missing field means the test setup itself is broken, so it fails the test as an
            // assertion.
            throw new AssertionError(e);
        }
        // Both are set before setup() so that AppGame's onCreate already sees mounted storage and
        // a battery level.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 80 on a scale of 100 reads as 80%. The broadcast is sticky, so a receiver
        // registered later still gets it.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        controller = Robolectric.buildActivity(AppGame.class).setup();
        // setup() runs create, start and resume; the idle then runs what those steps posted to the
        // paused main looper.
        idle();
        return controller.get();
    }

    /** Runs what is due on the paused main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, idling the main looper, until the engine has been called with that Lua function. */
    public static void awaitLua(String name) {
        awaitLua(name, 1);
    }

    /** Waits, idling the main looper, until the engine has been called with that Lua function n times. */
    public static void awaitLua(String name, int n) {
        // The deadline is 10 s. Each round idles the looper so that main-thread posts can run,
        // then sleeps 10 ms for other threads. n counts the calls recorded since the last reset.
        long end = System.currentTimeMillis() + 10000;
        while (Collections.frequency(ShadowAppActivity.calls(), name) < n) {
            if (System.currentTimeMillis() > end) {
                fail("no call of " + name + " in " + ShadowAppActivity.calls());
            }
            idle();
            sleep(10);
        }
    }

    /** Waits, idling the main looper, until the Lua thread has run everything queued before this call. */
    public static void drainLuaThread() {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind everything already on the Lua thread, so once it has run,
        // the earlier tasks have run too.
        AppActivity.mActivity.runOnLuaThread(done::countDown);
        long end = System.currentTimeMillis() + 10000;
        try {
            // Idling between the 10 ms waits lets main-looper posts go on while the Lua thread
            // works.
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                if (System.currentTimeMillis() > end) {
                    fail("the Lua thread did not drain");
                }
                idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // This last idle runs whatever the drained tasks posted to the main looper.
        idle();
    }

    /** The engine stand-in's dictionary of that name. */
    public static Map<String, Object> dict(String name) {
        return ShadowAppActivity.dict(name);
    }

    /**
     * An interruption fails the test, so callers need not declare it.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
