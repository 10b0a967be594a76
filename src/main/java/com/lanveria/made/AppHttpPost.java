package com.lanveria.made;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * LuaEvent.HttpPost's request: posts the "data" of the HttpPost dictionary to its "url" on a
 * worker thread. On the Lua thread the dictionary HttpPostComplete then gets "result" (1 for
 * an HTTP 200 answer, otherwise 0) and "data" (the answer's text, "" on failure), and
 * NativeEvent.onHttpPostComplete is called.
 */
public class AppHttpPost implements Runnable {

	private String mUrl;
	private String mData;

	/**
	 * Reads url and data on the calling thread, before the worker starts, so later changes to the
	 * HttpPost dictionary do not reach this request.
	 */
	public void Execute() {
		mUrl = AppActivity.dict_get_string("HttpPost", "url");
		mData = AppActivity.dict_get_string("HttpPost", "data");
		new Thread(this).start();
	}

	@Override
	public void run() {
		int result = 0;
		String response = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The body is sent as it is, so "data" must already be form-encoded.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			if (mData != null) {
				out.write(mData.getBytes("UTF-8"));
			}
			out.close();
			// Any answer but 200 leaves result 0 and data "".
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				response = bytes.toString("UTF-8");
				result = 1;
			}
		} catch (Exception e) {
			// A null or malformed url, a timeout or an I/O error lands here and reports result 0.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached on every path, so Lua gets exactly one completion per request.
		postResult(result, response);
	}

	private void postResult(final int result, final String response) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int("HttpPostComplete", "result", result);
				AppActivity.dict_set_string("HttpPostComplete", "data", response);
				AppActivity.call_lua("NativeEvent.onHttpPostComplete");
			}
		});
	}
}
