package com.lanveria;

import com.lanveria.engine.ShadowAppActivity;
import com.lanveria.made.LuaEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

/**
 * The start: Robolectric plays the phone, the game comes up through AppGame's own onCreate, and
 * LuaEvent.InitAppInfo runs as the game's first script would. Run with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        GameHost.launch();
        // This is called directly, as the first script would. The drain below waits for the work
        // it queued on the Lua thread.
        LuaEvent.InitAppInfo();
        GameHost.drainLuaThread();
        // A TreeMap prints app_info's keys in sorted order.
        System.out.println("app_info: " + new TreeMap<>(ShadowAppActivity.dict("app_info")));
        System.out.println("Lua calls: " + ShadowAppActivity.calls());
    }
}
