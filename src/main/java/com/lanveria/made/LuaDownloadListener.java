/*
 * Relays download events from the resumable download manager to Lua. Each callback queues a task
 * on the Lua thread that stores its arguments under a dictionary named after the event, then calls
 * the matching NativeEvent Lua function. Every event carries the url key, and some add progress,
 * fileName or errorCode.
 */
package com.lanveria.made;

import com.lanveria.download.ResumableDownloadManager;

class LuaDownloadListener extends ResumableDownloadManager.DownloadEventListener {
	@Override
	public void onStart(final String url) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadStart", "url", url);
				// Called only after the values are stored, so they are in place when the Lua
				// function runs.
				AppActivity.call_lua("NativeEvent.onDownloadStart");
			}
		});
	}

	@Override
	public void onProgressUpdate(final String url, final int progress) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadProgressUpdate", "url", url);
				// Progress goes through unchanged, as whatever integer the download manager
				// reports.
				AppActivity.dict_set_int("onDownloadProgressUpdate", "progress", progress);
				AppActivity.call_lua("NativeEvent.onDownloadProgressUpdate");
			}
		});
	}

	@Override
	public void onPause(final String url) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadPause", "url", url);
				AppActivity.call_lua("NativeEvent.onDownloadPause");
			}
		});
	}

	@Override
	public void onFinish(final String url, final String fileName) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadFinish", "url", url);
				// The finished file name is stored beside the url.
				AppActivity.dict_set_string("onDownloadFinish", "fileName", fileName);
				AppActivity.call_lua("NativeEvent.onDownloadFinish");
			}
		});
	}

	@Override
	public void onError(final String url, final int errorCode) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadError", "url", url);
				AppActivity.dict_set_int("onDownloadError", "errorCode", errorCode);
				// The error code stays the raw integer from the manager, with no mapping.
				AppActivity.call_lua("NativeEvent.onDownloadError");
			}
		});
	}
}
