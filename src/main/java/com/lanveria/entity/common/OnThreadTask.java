package com.lanveria.entity.common;

import android.app.ProgressDialog;

/**
 * A task run by ThreadTask: onThreadRun on a worker thread, then onAfterUIRun on the UI thread;
 * onUIBackPressed instead when the user aborts it with Back.
 */
public abstract class OnThreadTask {

	/** Text shown while the task runs; none is shown when empty. */
	public String tips;
	/** The dialog showing tips while the task runs. */
	public ProgressDialog progressDialog;

	/**
	 * Runs off the UI thread, so it must not touch views.
	 */
	public abstract void onThreadRun();

	public abstract void onAfterUIRun();

	/**
	 * Called on the UI thread in place of onAfterUIRun, not after it.
	 */
	public abstract void onUIBackPressed();
}
