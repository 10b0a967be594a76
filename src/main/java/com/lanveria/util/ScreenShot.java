package com.lanveria.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

/**
 * Reads pixels back from the game view's GL surface and saves bitmaps as image files.
 */
public class ScreenShot {
	private static final String TAG = "ScreenShot";

	/**
	 * The game view's pixels in the rectangle (x, y from its top left, in pixels), read from the
	 * current GL surface; call it on the GL thread. An empty rectangle gives null.
	 */
	public static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) {
			return null;
		}
		int[] rgba = new int[w * h];
		int[] argb = new int[w * h];
		IntBuffer buffer = IntBuffer.wrap(rgba);
		buffer.position(0);
		// GL counts rows from the bottom.
		int glY = AppActivity.mActivity.mGLView.getHeight() - y - h;
		GLES20.glReadPixels(x, glY, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		for (int i = 0; i < h; i++) {
			int offset = i * w;
			// GL's first row is the bottom one, so read row i goes to row h - i - 1.
			int flipped = (h - i - 1) * w;
			for (int j = 0; j < w; j++) {
				int pixel = rgba[offset + j];
				// RGBA bytes read as a little-endian int are ABGR: swap red and blue.
				int blue = (pixel >> 16) & 0xff;
				int red = (pixel << 16) & 0x00ff0000;
				// Example: R 0x11, G 0x22, B 0x33, A 0x44 reads as 0x44332211 and becomes
				// 0x44112233.
				argb[flipped + j] = (pixel & 0xff00ff00) | red | blue;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Saves bitmap as dir + fileName (JPEG, or PNG for a .png name); returns its path, or null. */
	public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
		File file = new File(dir, fileName);
		// Only a lower-case ".png" ending picks PNG; ".PNG" gives JPEG. Quality 100 matters only
		// for JPEG.
		Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(format, 100, out);
			out.close();
			return ok ? file.getAbsolutePath() : null;
		} catch (IOException e) {
			Log.e(TAG, "not saved: " + file);
			return null;
		}
	}
}
