/*
 * Downloads a URL into a local file on a background thread and reports progress and the outcome
 * through a listener. downloadFile spawns the thread and maps getFile's boolean to onSuccessed or
 * onFailed, while getFile streams the body in 1 KB chunks and calls onDownloading with the running
 * byte total. All listener calls happen on the download thread, not the caller's.
 */
package com.lanveria.entity.update;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile {
	public static interface Listener {
		void onSuccessed();
		void onFailed();
		void onDownloading(long curBytes);
	}
	
	static final int BUFFER_SIZE = 1024;
	public static void downloadFile(final String url, final String filename, final Listener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (getFile(url, filename, listener)) {
					if (listener != null) {
						listener.onSuccessed();
					}
				} else {
					if (listener != null) {
						listener.onFailed();
					}
				}
			}
		}).start();
	}
	
	public static boolean getFile(String _url, String name, Listener listener) {

		File file = new File(name);
		// An existing file is never overwritten: getFile returns false at once and the listener
		// sees onFailed.
		if (file != null && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return false;
			}
			boolean bSuccess = false;
			HttpURLConnection con = null;
			try {
				URL url = new URL(_url);
				con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.connect();// 建立连接
				InputStream is = con.getInputStream();
				int len = con.getContentLength();
				int bytesCount = 0;
				int byteRead = 0;
				byte[] buffer = new byte[BUFFER_SIZE];
				while ((byteRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, byteRead);
					bytesCount += byteRead;
					if (listener != null) {
						listener.onDownloading(bytesCount);
					}
				}
				os.flush();
				is.close();
				os.close();
				// Success means at least the advertised length arrived; when the server sends no
				// length, getContentLength is -1, so any completed read counts, e.g. 0 >= -1.
				bSuccess = bytesCount >= len;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (con != null) {
					con.disconnect();
				}
			}
			// A failed or short download deletes the partial file, so a retry finds no file and
			// passes the existence check.
			if (!bSuccess) {
				file.delete();
			}
			return bSuccess;
		}
		return false;
	}
}
