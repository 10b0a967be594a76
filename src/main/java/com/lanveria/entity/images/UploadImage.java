package com.lanveria.entity.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.php.PHPResult;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a picture to the PHP server as a multipart form (an "api" field, a "data" field when
 * given, and the picture as part "pic"), in the shape UploadFile writes. The callback hears the
 * server's JSON answer when its flag is 1, else onFailed; both on the UI thread.
 */
public class UploadImage {
	private static final String TAG = "UploadImage";
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";
	/**
	 * This marks the start of each part, and with "--" after it the end of the form; it must not
	 * occur in any part.
	 */
	private static final String BOUNDARY = "*****";

	public interface UploadImageCallback {
		public void onSuccessed(String answer);
		public void onFailed();
		public void onBeginUpload();
	}

	private UploadImageCallback mCallback;

	public void setCallback(UploadImageCallback callback) {
		mCallback = callback;
	}

	/**
	 * The photo a pick returned (as a bitmap in the "data" extra, or as the data uri) is saved as
	 * savePath (PNG) and uploaded.
	 */
	public void uploadPhoto(final Activity activity, final Intent data, final String api,
			final String url, final String savePath) {
		// The prepare step runs on the worker thread, before the post.
		upload(activity, new Runnable() {
			public void run() {
				Bitmap photo = data.getParcelableExtra("data");
				// Deleted first so that a picture from an earlier pick is never sent; with no
				// file, the post fails with -2.
				new File(savePath).delete(); // a pick with no picture posts nothing
				try {
					if (photo == null && data.getData() != null) {
						InputStream in = activity.getContentResolver().openInputStream(data.getData());
						// decodeStream gives null for data it cannot decode, and then nothing is
						// saved.
						photo = BitmapFactory.decodeStream(in);
						in.close();
					}
					if (photo != null) {
						FileOutputStream out = new FileOutputStream(savePath);
						photo.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "photo not saved: " + e);
				}
			}
		}, url, api, null, savePath);
	}

	/** Uploads the picture at filePath with api and data. */
	public void sendFeedbackPicture(Activity activity, String url, String api, String data,
			String filePath) {
		upload(activity, null, url, api, data, filePath);
	}

	private void upload(Activity activity, final Runnable prepare, final String url,
			final String api, final String data, final String filePath) {
		if (mCallback != null) {
			// Called on the calling thread, before the task starts.
			mCallback.onBeginUpload();
		}
		// Empty tips show no dialog, and false disables abort.
		ThreadTask.start(activity, "", false, new OnThreadTask() {
			PHPResult result = new PHPResult();

			@Override
			public void onThreadRun() {
				if (prepare != null) {
					prepare.run();
				}
				post(url, api, data, filePath, result);
			}

			@Override
			public void onAfterUIRun() {
				if (mCallback == null) {
					return;
				}
				// Only code 0 (flag 1) counts as success; -2 and -3 both call onFailed.
				if (result.code == 0) {
					mCallback.onSuccessed(result.json);
				} else {
					mCallback.onFailed();
				}
			}

			@Override
			public void onUIBackPressed() {
				if (mCallback != null) {
					mCallback.onFailed();
				}
			}
		});
	}

	/** Sets result.code to 0 (flag 1) or -3 with the answer in result.json; -2 when the exchange fails. */
	private void post(String surl, String api, String data, String filePath, PHPResult result) {
		try {
			RandomAccessFile file = new RandomAccessFile(filePath, "r");
			// The whole picture is read into memory. A missing file throws here and gives -2.
			byte[] picture = new byte[(int) file.length()];
			file.readFully(picture);
			file.close();
			HttpURLConnection con = (HttpURLConnection) new URL(surl).openConnection();
			con.setConnectTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			// field("api", "x") writes "--*****", a line break, the line Content-Disposition:
			// form-data; name="api", an empty line, then "x" and a line break.
			dos.write(field("api", api).getBytes("UTF-8"));
			if (data != null) {
				dos.write(field("data", data).getBytes("UTF-8"));
			}
			dos.write((TWO_HYPHENS + BOUNDARY + LINE_END
					+ "Content-Disposition: form-data; name=\"pic\";filename=\""
					+ new File(filePath).getName() + "\"" + LINE_END
					+ "Content-Type: image/png" + LINE_END
					+ "Content-Transfer-Encoding: binary" + LINE_END + LINE_END).getBytes("UTF-8"));
			dos.write(picture);
			// The closing boundary is the boundary with "--" after it.
			dos.writeBytes(LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
			dos.flush();
			dos.close();
			// A status other than 200 gives -2 and the answer is not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result.code = -2;
				return;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine drops the line breaks, so the answer is joined into one line.
				sb.append(line);
			}
			br.close();
			con.disconnect();
			result.json = sb.toString();
			// result.json is already set when the answer is not JSON or has no flag; the code is
			// then -2.
			result.code = new JSONObject(result.json).getInt("flag") == 1 ? 0 : -3;
		} catch (IOException e) {
			Log.e(TAG, "upload failed: " + e);
			result.code = -2;
		} catch (JSONException e) {
			result.code = -2;
		}
	}

	private static String field(String name, String value) {
		return TWO_HYPHENS + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + name
				+ "\"" + LINE_END + LINE_END + value + LINE_END;
	}
}
