package com.lanveria.util;

import com.lanveria.made.AppActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks the merged apk ("newApkPath" of the "patchUpdate" dictionary) against the expected MD5
 * ("md5", hex); "md5Result" is 1 when they match, else 0.
 */
public class MD5Util {
	private static final String DICT = "patchUpdate";

	public static void startVerify() {
		String path = AppActivity.dict_get_string(DICT, "newApkPath");
		String expected = AppActivity.dict_get_string(DICT, "md5");
		String actual = getFileMD5(path);
		// Case is ignored since "md5" may be upper-case hex; an unreadable file or a null "md5"
		// gives 0.
		boolean match = actual != null && actual.equalsIgnoreCase(expected);
		AppActivity.dict_set_int(DICT, "md5Result", match ? 1 : 0);
	}

	/** The file's MD5 as lower-case hex, or null when it cannot be read. */
	private static String getFileMD5(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// b & 0xff turns byte -1 into 255, printed as "ff"; the 16 digest bytes give 32
				// hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
