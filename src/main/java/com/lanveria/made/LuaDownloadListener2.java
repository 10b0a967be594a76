/*
 * Passes resumable download events to Lua. Each callback queues work on the Lua thread: it writes
 * the url, plus any progress, fileName or errorCode, into a dictionary named after the event, and
 * then calls the NativeEvent function of the same name.
 */
package com.lanveria.made;

import com.lanveria.download.ResumableDownloadManager;

class LuaDownloadListener2 extends ResumableDownloadManager.DownloadEventListener {
	@Override
	public void onStart(final String url) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadStart", "url", url);
				// The dictionary writes come first, so the values are set before Lua is called.
				AppActivity.call_lua("NativeEvent.onDownloadStart");
			}
		});
	}

	@Override
	public void onProgressUpdate(final String url, final int progress) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("onDownloadProgressUpdate", "url", url);
				// Progress is stored exactly as it was received.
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
				// Both url and fileName are stored before the call.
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
				// The error code is passed through as a plain integer.
				AppActivity.dict_set_int("onDownloadError", "errorCode", errorCode);
				AppActivity.call_lua("NativeEvent.onDownloadError");
			}
		});
	}
}
