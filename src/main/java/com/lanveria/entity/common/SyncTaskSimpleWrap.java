package com.lanveria.entity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Runs an OnThreadTask as an AsyncTask. When the task has tips they are shown in a progress
 * dialog while it runs; if enableAbort, Back cancels the task and calls onUIBackPressed in place
 * of onAfterUIRun.
 */
public class SyncTaskSimpleWrap extends AsyncTask<Void, Void, Void> {

	private Activity mContext;
	private OnThreadTask mTask;
	private boolean mEnableAbort;

	public SyncTaskSimpleWrap(Activity context, OnThreadTask task, boolean enableAbort) {
		mContext = context;
		mTask = task;
		mEnableAbort = enableAbort;
	}

	@Override
	protected void onPreExecute() {
		// Without tips no dialog is shown, so Back cannot abort the task.
		if (mTask.tips == null || mTask.tips.length() == 0) {
			return;
		}
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage(mTask.tips);
		// Outside touches never cancel; Back cancels only when abort is enabled.
		dialog.setCancelable(mEnableAbort);
		dialog.setCanceledOnTouchOutside(false);
		if (mEnableAbort) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
					// onAfterUIRun is skipped.
					cancel(true);
					mTask.onUIBackPressed();
				}
			});
		}
		// Kept on the task so that dismiss can find it and the task can use it.
		mTask.progressDialog = dialog;
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		mTask.onThreadRun();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dismiss();
		mTask.onAfterUIRun();
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	private void dismiss() {
		if (mTask.progressDialog != null) {
			mTask.progressDialog.dismiss();
			// Cleared so a second dismiss does nothing.
			mTask.progressDialog = null;
		}
	}
}
