/*
 * Bridges device and app facts into dictionaries that the Lua side reads, and starts an external
 * update. setVersion copies the game's version pair into the Version_sync dictionary,
 * getSDCardStateForLua and getInternalUpdatePathForLua write into TerminalInfoTable, and
 * updateVersion hands a URL to a viewer and then closes the activity. The internal update path is
 * built once, given mode 755 with a shell chmod, and cached in a static field for later calls.
 */
package com.lanveria.entity.sysInfo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;

import java.io.File;

public class SystemInfo {

	public static int   versionCode = 0;
	public static String versionName = "";
	public void setVersion()
	{
			// The code is stored as text, so Lua receives a string such as "12" rather than a
			// number.
			AppActivity.dict_set_string("Version_sync","versionCode",""+AppGame.versionCode);
			AppActivity.dict_set_string("Version_sync","versionName",AppGame.versionName);
	}

	public void updateVersion(String url) {
		Intent intent = new Intent("android.intent.action.VIEW"); 
		intent.setData(Uri.parse(url)); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		AppActivity.mActivity.startActivity(intent); 
		AppActivity.mActivity.finish();
	}
	
	// 0,未知状态和未插入状态;  1,SD卡可用可读写;  2,SD卡只可读，状态为MEDIA_MOUNTED_READ_ONLY
	private static final String DICT_KEY_SDCARD_STATE = "sdcard_state";
	// 内置更新的路径
	private static final String DICT_KEY_INTERNAL_UPDATE_PATH = "internal_update_path";
	private static final String DICT_NAME = "TerminalInfoTable";
	public static void getSDCardStateForLua() {
		String state = Environment.getExternalStorageState();
		// Any state other than the two mount states, such as removed or unmounted, stays 0.
		int iState = 0;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			iState = 1;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			iState = 2;
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_SDCARD_STATE, iState);
	}

	public static void getInternalUpdatePathForLua(Context ctx) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_INTERNAL_UPDATE_PATH, getInternalUpdatePath(ctx));
	}
	public static void chmod(String permission, String path) {
        try {   
            String command = "chmod " + permission + " " + path;  

            // The process is started but not waited on, and any failure is silently dropped, so
            // callers can't tell whether the mode changed.
            Runtime.getRuntime().exec(command);  
        } catch (Exception e) {  
        }  
    } 
	private static String internalUpdatePath = null;
	public static String getInternalUpdatePath(Context ctx) {
		// Once a non-empty path is cached, later calls return it at once and skip the directory
		// setup and chmod.
		if (!TextUtils.isEmpty(internalUpdatePath)) {
			return internalUpdatePath;
		}
		File fp = ctx.getDir("apkUpdate",Context.MODE_PRIVATE);
		if (!fp.exists()) {
			fp.mkdirs();
		}
		chmod("755",fp.getAbsolutePath());
		
		// 返回类似这样的路径："/data/data/[ctx.getPackageName()]/app_apkUpdate/"
		internalUpdatePath = fp.getAbsolutePath();
		// Guarantees a trailing separator, e.g. .../app_apkUpdate becomes .../app_apkUpdate/, so
		// callers can append a file name directly.
		if (!internalUpdatePath.endsWith(File.separator)) {
			internalUpdatePath = internalUpdatePath + File.separator;
		}
		
		return internalUpdatePath;
	}
	
}
