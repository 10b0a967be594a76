/*
 * Engine stand-in (host part, not the project's code): the native Lua engine that the game
 * is driven by is not part of this project. This Robolectric shadow answers AppActivity's
 * native bridge: it keeps the named dictionaries (typed values per dictionary and key), an
 * ordered record of the Lua functions called through call_lua, and the two volumes.
 * When the game starts it gives AppBitmap.TEXTURE_MAX its GL limit, as the engine does.
 * It runs no scripts.
 */
package com.lanveria.engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    /** dictionary name -> key -> value (String, Integer or Double). */
    public static final Map<String, Map<String, Object>> dicts = new ConcurrentHashMap<>();
    /** the Lua functions called, in order. */
    public static final List<String> luaCalls = new ArrayList<>();
    public static float backgroundMusicVolume = -1f;
    public static float effectsVolume = -1f;
    /** The largest texture side the engine's GL context allows. */
    public static final int GL_MAX_TEXTURE_SIZE = 2048;

    @RealObject
    private AppActivity realAppActivity;

    @ForType(AppActivity.class)
    interface AppActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        AppBitmap.TEXTURE_MAX = GL_MAX_TEXTURE_SIZE;
        reflector(AppActivityReflector.class, realAppActivity).onCreate(savedInstanceState);
    }

    @Resetter
    public static void reset() {
        dicts.clear();
        synchronized (luaCalls) {
            luaCalls.clear();
        }
        backgroundMusicVolume = -1f;
        effectsVolume = -1f;
    }

    /** The dictionary of that name, created empty when it does not exist yet. */
    public static Map<String, Object> dict(String name) {
        return dicts.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
    }

    /** A copy of the Lua calls made so far. */
    public static List<String> calls() {
        synchronized (luaCalls) {
            return new ArrayList<>(luaCalls);
        }
    }

    private static void put(String dict, String key, Object value) {
        if (value == null) {
            dict(dict).remove(key);
        } else {
            dict(dict).put(key, value);
        }
    }

    @Implementation
    protected static void dict_set_string(String dict, String key, String value) {
        put(dict, key, value);
    }

    @Implementation
    protected static void dict_set_int(String dict, String key, int value) {
        put(dict, key, value);
    }

    @Implementation
    protected static void dict_set_double(String dict, String key, double value) {
        put(dict, key, value);
    }

    @Implementation
    protected static String dict_get_string(String dict, String key) {
        Object value = dict(dict).get(key);
        return value instanceof String ? (String) value : null;
    }

    @Implementation
    protected static int dict_get_int(String dict, String key, int defaultValue) {
        Object value = dict(dict).get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Implementation
    protected static double dict_get_double(String dict, String key, double defaultValue) {
        Object value = dict(dict).get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    @Implementation
    protected static void call_lua(String name) {
        synchronized (luaCalls) {
            luaCalls.add(name);
            luaCalls.notifyAll();
        }
    }

    @Implementation
    protected static void setBackgroundMusicVolume(float volume) {
        backgroundMusicVolume = volume;
    }

    @Implementation
    protected static void setEffectsVolume(float volume) {
        effectsVolume = volume;
    }
}
