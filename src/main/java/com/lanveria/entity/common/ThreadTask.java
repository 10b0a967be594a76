/*
 * Gives the task its tips and a cleared progress dialog, then runs it through SyncTaskSimpleWrap
 * with the abort flag; if AsyncTask cannot be loaded, it returns without running.
 */
package com.lanveria.entity.common;

import android.app.Activity;

public final class ThreadTask {

	/**
	 * 开始一个线程任务
	 * 
	 * @param tips
	 *            应该向用户显示的提示信息
	 * @param enableAbort
	 *            是否允许用户中止该任务的执行
	 * @param task
	 *            具体的任务
	 */
	public static void start(Activity context, String tips,
			boolean enableAbort, OnThreadTask task) {
		task.tips = tips;
		task.progressDialog = null;

		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		new SyncTaskSimpleWrap(context, task, enableAbort).execute();
	}
}
