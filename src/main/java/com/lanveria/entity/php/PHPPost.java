/*
 * Fetches a picture over HTTP with 10-second connect and read timeouts and decodes it with
 * BitmapFactory.
 */
package com.lanveria.entity.php;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanveria.entity.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PHPPost {
	private static final String TAG = "PHPPost";

	/** The picture at that URL, or null when it cannot be fetched or decoded. */
	public static Bitmap loadPic(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoInput(true);
			// Any answer but 200 gives null, as does an IOException. A body that does not decode
			// also gives null, because decodeStream returns null.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return null;
			}
			InputStream is = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			con.disconnect();
			return bitmap;
		} catch (IOException e) {
			// Only the URL is logged, not the exception.
			Log.e(TAG, "loadPic failed: " + url);
			return null;
		}
	}
}
