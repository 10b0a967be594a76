package com.lanveria.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;

/**
 * Message dialogs with one OK button, shown on the UI thread.
 */
public class BaseDialog {

	/** A message without a title, on the game's activity. */
	public static void showMessage(String text) {
		showDialog(AppActivity.mActivity, null, text);
	}

	/** A report to the user, titled with the notice title, on the game's activity. */
	public static void showReportMessage(String text) {
		showDialog(AppActivity.mActivity, UtilTool.getMsg(AppGame.GetString("noticeTitle")), text);
	}

	/**
	 * Can be called from any thread, since the dialog is built on the activity's UI thread. A null
	 * title gives a dialog without one; the OK button only dismisses it.
	 */
	public static void showDialog(final Activity activity, final String title, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
