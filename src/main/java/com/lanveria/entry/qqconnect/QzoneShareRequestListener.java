/*
 * Turns the outcomes of a Qzone share request into one result code for Lua: onComplete sends 1 and
 * each failure callback sends -1 through LuaEvent.onShareResult. Most callbacks log their argument
 * first; the socket-timeout and unknown-error callbacks report without logging.
 */
package com.lanveria.entry.qqconnect;

import com.lanveria.entity.common.Log;
import com.lanveria.made.LuaEvent;
import com.tencent.tauth.IRequestListener;
import com.tencent.utils.HttpUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QzoneShareRequestListener implements IRequestListener {

	@Override
	public void onComplete(JSONObject response) {
		// Success is signalled whatever the response body contains; it is only logged, not
		// checked.
		Log.d("Corvin", "Corvin: in onComplete. arg0 = " + response);
		LuaEvent.onShareResult(1);
	}

	@Override
	public void onConnectTimeoutException(ConnectTimeoutException e) {
		Log.d("Corvin", "Corvin: in onConnectTimeoutException. arg0 = " + e);
		LuaEvent.onShareResult(-1);
	}

	@Override
	public void onHttpStatusException(HttpUtils.HttpStatusException e) {
		Log.d("Corvin", "Corvin: in onHttpStatusException. arg0 = " + e);
		LuaEvent.onShareResult(-1);
	}

	@Override
	public void onIOException(IOException e) {
		Log.d("Corvin", "Corvin: in onIOException. arg0 = " + e);
		LuaEvent.onShareResult(-1);
	}

	@Override
	public void onJSONException(JSONException e) {
		Log.d("Corvin", "Corvin: in onJSONException. arg0 = " + e);
		LuaEvent.onShareResult(-1);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		Log.d("Corvin", "Corvin: in onMalformedURLException. arg0 = " + e);
		LuaEvent.onShareResult(-1);
	}

	@Override
	public void onNetworkUnavailableException(
			HttpUtils.NetworkUnavailableException e) {
		Log.d("Corvin", "Corvin: in onNetworkUnavailableException. arg0 = " + e);
		LuaEvent.onShareResult(-1);
	}

	/**
	 * Covers read timeouts, distinct from the connect timeout above; both yield the same -1.
	 */
	@Override
	public void onSocketTimeoutException(SocketTimeoutException e) {
		LuaEvent.onShareResult(-1);
	}

	/**
	 * Catch-all for exceptions the other callbacks don't cover, again reported as -1.
	 */
	@Override
	public void onUnknowException(Exception e) {
		LuaEvent.onShareResult(-1);
	}

}
