package com.lanveria.entity.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the external storage: the game's image folder and the downloaded resources.
 */
public class SDTools {

	/**
	 * Copies the bundled images (the .png and .jpg files at the root of the assets, where
	 * AppBitmap.getImageFromAssetsFloder reads them too) into the image folder under their own
	 * names, so the engine finds them there.
	 */
	public static void batchSaveBmp(Context context, String path) {
		// Only the root of the assets is listed; the suffix test is case-sensitive, so ".PNG" is
		// skipped.
		AssetManager am = context.getAssets();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			for (String name : am.list("")) {
				if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
					continue;
				}
				InputStream in = am.open(name);
				// An existing file of the same name is overwritten.
				OutputStream out = new FileOutputStream(new File(dir, name));
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// One failed file ends the copy, and the remaining images are not copied.
			e.printStackTrace();
		}
	}

	/** Saves bitmap as dir/name.png; returns whether it was written. */
	public static boolean saveBitmap(Context context, String dir, String name, Bitmap bitmap) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"));
			// PNG is lossless, so the quality of 100 has no effect.
			boolean ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Whether dir/name.png, as saveBitmap writes it, exists. */
	public static boolean isExist(Context context, String dir, String name) {
		// The name gets the same ".png" suffix that saveBitmap adds.
		return new File(dir, name + ".png").exists();
	}

	public static boolean isExternalStorageWriteable() {
		// MEDIA_MOUNTED means read and write access; a read-only mount has its own state and gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDCardRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Whether the folder is missing or holds nothing. */
	public static boolean isFolderEmpty(String path) {
		String[] names = new File(path).list();
		// list() gives null when the path is not a folder or cannot be read.
		return names == null || names.length == 0;
	}

	public static boolean deleteFile(String path) {
		// A folder is deleted only when it is empty.
		return new File(path).delete();
	}
}
