package com.lanveria.entity.common.utils;

import android.widget.Toast;

import com.lanveria.made.AppActivity;

import java.security.MessageDigest;

public class UtilTool {

	/**
	 * The digest of text (UTF-8) by the named algorithm ("SHA1", "MD5", ...) as lower-case hex;
	 * null when the algorithm is unknown.
	 */
	public static String encodeString(String algorithm, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masked to keep two digits per byte: byte -1 gives "ff", 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown algorithm or a null text ends here and gives null.
			e.printStackTrace();
			return null;
		}
	}

	/** The text of a string resource of the game. */
	public static String getMsg(int resId) {
		// Needs AppActivity.mActivity, which is set in the activity's onCreate.
		return AppActivity.mActivity.getString(resId);
	}

	public static void showToast(int resId) {
		showToast(getMsg(resId));
	}

	/** Shows text as a short toast on the game's UI thread. */
	public static void showToast(final String text) {
		// Posted to the UI thread so that callers on any thread can use it.
		AppActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.mActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
