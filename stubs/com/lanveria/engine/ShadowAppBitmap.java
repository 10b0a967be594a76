/*
 * Engine stand-in (host part, not the project's code): the engine's text-bitmap receiver.
 * This Robolectric shadow answers AppBitmap's natives and keeps the last bitmap given to
 * nativeInitBitmapDC (width, height, pixels). It draws nothing.
 */
package com.lanveria.engine;

import com.lanveria.made.AppBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AppBitmap.class)
public class ShadowAppBitmap {

    public static int lastWidth;
    public static int lastHeight;
    public static byte[] lastPixels;

    @Resetter
    public static void reset() {
        lastWidth = 0;
        lastHeight = 0;
        lastPixels = null;
    }

    @Implementation
    protected static void nativeInitBitmapDC(int width, int height, byte[] pixels) {
        lastWidth = width;
        lastHeight = height;
        lastPixels = pixels;
    }

}
