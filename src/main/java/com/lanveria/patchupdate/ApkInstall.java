package com.lanveria.patchupdate;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.made.AppActivity;

import java.io.File;

/** Hands the merged apk to the system's package installer. */
public class ApkInstall {

	public void startInstall(String path) {
		// The installer runs as another user and must be able to read the apk.
		SystemInfo.chmod("644", path);
		// The installer opens the apk by its file path, so the chmod above must run first.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.mActivity.startActivity(intent);
	}
}
