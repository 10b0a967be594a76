/*
 * Downloads a gzip-compressed XML document from a URL and hands it to Lua as JSON. execute runs
 * the download on a new thread. run decompresses the body line by line, converts it and posts the
 * result, or an empty string on any exception. postResult stores the URL and result in a
 * dictionary and calls a Lua handler on the Lua thread.
 */
package com.lanveria.entity;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.Xml2Json;
import com.lanveria.made.AppActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class GetContentFromGZ implements Runnable {
	
	private String surl;
	
	public GetContentFromGZ(String url) {
		surl = url;
	}
	
	public void execute() {
		new Thread(this).start(); 
	}
	
	@Override
	public void run() {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(surl).openConnection();
			// Sets a 10-second limit (10*1000 ms) for connecting only; no read timeout is set.
			conn.setConnectTimeout(10*1000);
			conn.connect();
			in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in)));  
			StringBuilder sb = new StringBuilder();
			String line;  
			while (( line=reader.readLine())!=null) {
				Log.d("GetContentFromGZ", line);
				// readLine drops line breaks, so the lines are joined with no newlines before
				// conversion.
				sb.append(line);
			}
			postResult(Xml2Json.convert(sb.toString()).toString());
		}catch(Exception e) {
			// On failure an empty result is still posted, so the Lua handler runs for every
			// request.
			postResult("");
			Log.e("GetContentFromGZ", "", e);
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private void postResult(final String result) {
		
		 Runnable run = new Runnable() {
			 
			 @Override
			 public void run() {
				 
				 // Both keys are set before call_lua so the handler can read the URL and the
				 // result.
				 AppActivity.dict_set_string("ContentGZDownloadComplete", "url", surl);
				 AppActivity.dict_set_string("ContentGZDownloadComplete", "result", result);
				 AppActivity.call_lua("NativeEvent.onContentGZDownloadComplete");
			 }
		 }; 

		 AppActivity.mActivity.runOnLuaThread(run);

		
	}
}
