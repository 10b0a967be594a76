package com.lanveria.patchupdate;

import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.made.AppActivity;

import java.io.File;

/**
 * The folder of the incremental update: the downloaded patch and the merged apk live in it, under
 * the internal update path. Its paths go to Lua in the "patchUpdate" dictionary.
 */
public class PatchUpdateDir {
	public static final String DICT = "patchUpdate";

	public static void createDir() {
		File dir = new File(SystemInfo.getInternalUpdatePath(AppActivity.mActivity), "patch");
		// ok is false only when the folder neither exists nor can be made; the paths below are set
		// either way, so Lua must check createDirResult.
		boolean ok = dir.isDirectory() || dir.mkdirs();
		// The package installer reads the new apk from here.
		SystemInfo.chmod("755", dir.getAbsolutePath());
		// Ends with a separator so file names append directly, e.g. ".../patch/update.patch".
		String path = dir.getAbsolutePath() + File.separator;
		AppActivity.dict_set_string(DICT, "patchDir", path);
		AppActivity.dict_set_string(DICT, "patchPath", path + "update.patch");
		AppActivity.dict_set_string(DICT, "newApkPath", path + "new.apk");
		AppActivity.dict_set_int(DICT, "createDirResult", ok ? 1 : 0);
	}
}
