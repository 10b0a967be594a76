package com.lanveria.patchupdate;

import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Builds the new apk from the installed one and the downloaded bsdiff patch ("patchPath" into
 * "newApkPath" of the "patchUpdate" dictionary); "mergeResult" is 1 on success, else 0.
 */
public class ApkMerge {
	private static final String TAG = "ApkMerge";

	public void Execute() {
		String patchPath = AppActivity.dict_get_string(PatchUpdateDir.DICT, "patchPath");
		String newApkPath = AppActivity.dict_get_string(PatchUpdateDir.DICT, "newApkPath");
		// The installed apk is the old side of the patch; a patch made from another build fails
		// here.
		String oldApkPath = AppActivity.mActivity.getApplicationInfo().sourceDir;
		int result = 0;
		try {
			// Both files are read whole into memory.
			byte[] oldBytes = readFile(oldApkPath);
			byte[] patchBytes = readFile(patchPath);
			OutputStream out = new FileOutputStream(newApkPath);
			try {
				Patch.patch(oldBytes, patchBytes, out);
			} finally {
				out.close();
			}
			// Set only after the output is closed, so a failed close also counts as a failed merge
			// and deletes the file.
			result = 1;
		} catch (Exception e) {
			// A patch that does not fit the installed apk leaves no half-written apk behind.
			Log.e(TAG, "merge failed: " + e);
			new File(newApkPath).delete();
		}
		AppActivity.dict_set_int(PatchUpdateDir.DICT, "mergeResult", result);
	}

	private static byte[] readFile(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			byte[] bytes = new byte[(int) file.length()];
			file.readFully(bytes);
			return bytes;
		} finally {
			file.close();
		}
	}
}
