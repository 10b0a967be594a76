/*
 * Sends a local file to a server as a multipart POST and records the outcome in a PHPResult. The
 * request has two parts: an "api" text field and a "crashfile" file part. The JSON reply's "flag"
 * becomes result.code. onThreadRun first zips the given path on a background thread via ThreadTask
 * and uploads the zip. On completion or back press, it deletes the zip and notifies Lua. getPath
 * turns an image Uri into a file path through MediaStore, falling back to the Uri text.
 */
package com.lanveria.entity.file;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.php.PHPResult;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;
import com.lanveria.util.StringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile {
	private static final String TAG = "UserManager";
	private UpFileCallback mCallback;
	public final static int SEX_MAIL = 0;
	public final static int SEX_FEMAIL = 1;
	public final static int SEX_SECRET = 2;
	public static final String METHOD_VISITOR_UPLOADICON = "other#upcrashfile";

	public interface UpFileCallback {
		public void onSuccessed(String codeContent);
		public void onFailed();
	}

	public UploadFile() {

	}

	public void setCallback(UpFileCallback callback) {
		mCallback = callback;
	}

	/**
	 * Returns true only when the server answers HTTP 200 with a JSON body. result.code is -2 for a
	 * missing file, bad URL, I/O or JSON failure, -3 when flag is not 1, and 0 when flag is 1.
	 */
	public boolean upLoadFileRequest(String fileName, String surl, String api,
			PHPResult result) {
		final String lineEnd = "\r\n";// 回车换行
		final String twoHyphens = "--";
		final String boundary = "*****";
		final int maxBufferSize = 1024 * 1024;// 每次写入1024*1024个字节，1M字节

		boolean uploadSuccess = false;
		String picName = "";
		// The part's filename is the text after the last slash, e.g. "/sdcard/a/b.zip" gives
		// "b.zip". A path with no slash returns false with result untouched.
		int position = fileName.lastIndexOf("/");
		if (position != -1) {
			picName = fileName
					.substring(position + 1);// 获取图片名字
		}else{
			return false;
		}
		HttpURLConnection con = null;
		FileInputStream fStream = null;
		try {// -----------------------URL传送位图文件
			File picFile = new File(fileName);
			Log.i(TAG, "将要上传的文件：" + picFile.getAbsolutePath());
			try {
				fStream = new FileInputStream(picFile);
				Log.i(TAG, "获得文件输入流成功，文件大小："
						+ fStream.available());
			} catch (FileNotFoundException e) {
				Log.e("DEBUG", "[FileNotFoundException]");
				result.code = -2;
				// Returns before any connection is opened, so there is nothing to disconnect here.
				return uploadSuccess;
			}

			Log.i(TAG, "请求url:" + surl);
			URL url = new URL(surl);
			con = (HttpURLConnection) url
					.openConnection();
			con.setConnectTimeout(10000);
			con.setDoInput(true); // 允许输入流
			con.setDoOutput(true); // 允许输出流
			con.setUseCaches(false); // 不允许使用缓存
			con.setRequestMethod("POST"); // 请求方式
			con.setRequestProperty("Connection", "Keep-Alive"); // 保持联接
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(
					con.getOutputStream());
			// DataOutputStream.writeBytes keeps only the low byte of each char, so non-ASCII text
			// in api is escaped first.
			String tmpApi = StringUtil.nonAsciiToUnicode(api);
			Log.i(TAG, "参数：" + tmpApi);
			// With api "x", this yields "--*****\r\nContent-Disposition: form-data;
			// name=\"api\"\r\n\r\nx\r\n".
			String queryString = addParam("api", tmpApi, twoHyphens, boundary,
					lineEnd);
			Log.i(TAG, "crashfile = " + queryString);
			dos.writeBytes(queryString);// 上传api

			// Every delimiter must use the same boundary string declared in the Content-Type
			// header above, or the server cannot split the parts.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\""
					+ "crashfile" + "\";filename=\"" + picName + "\""
					+ lineEnd);// 上传filename picName
			dos.writeBytes("Content-Type: image/png" + lineEnd);// 上传文件流
			dos.writeBytes("Content-Transfer-Encoding: " + "binary"
					+ lineEnd);
			dos.writeBytes(lineEnd);

			int bytesAvailable = fStream.available();
			Log.i("", "文件大小：" + bytesAvailable);
			// Chunks are at most 1 MiB; a 2.5 MiB file is sent as 1, 1 and 0.5 MiB. At the end,
			// available() is 0, so read asks for zero bytes, returns 0 and the loop stops.
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			int length = fStream.read(buffer, 0, bufferSize);
			while (length > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);

				length = fStream.read(buffer, 0, bufferSize);
			}
			dos.writeBytes(lineEnd);
			// The trailing "--" after the boundary marks the end of the multipart body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			fStream.close();
			dos.flush();// 完成文件流传输
			dos.close();
			Log.i(TAG, "往服务器写数据完成");
		} catch (MalformedURLException e) {
			result.code = -2;
			Log.e("DEBUG", "[MalformedURLException while sending a picture]");
			return uploadSuccess;
		} catch (IOException e) {
			result.code = -2;
			Log.e("DEBUG", "[IOException while sending a picture]");
			try {
				fStream.close();
			} catch (IOException e1) {
			}
			if (con != null) {
				con.disconnect();
			}
			return uploadSuccess;
		}

		try {
			// The response is read only after the body has been fully written and the stream
			// closed.
			int resCode = con.getResponseCode();// 获得返回码
			StringBuilder sb = new StringBuilder();
			Log.i(TAG, "上传头像，服务器返回：" + resCode);
			// Any status other than 200 leaves result.code as it was and returns false.
			if (resCode == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				String sCurrentLine;
				while ((sCurrentLine = br.readLine()) != null) {
					sb.append(sCurrentLine);
				}
				br.close();
				Log.i(TAG, "读数据完成");
				con.disconnect();// 断开
				Log.i(TAG, "结果：" + sb.toString());
				// Lines are joined without separators before parsing; a reply lacking "flag"
				// throws JSONException and sets -2.
				JSONObject json = new JSONObject(sb.toString());
				int flag = json.getInt("flag");
				if (flag == 1) {
					result.code = 0;
				} else {
					result.code = -3;
				}
				// The raw reply is kept even when flag is not 1. The true return means the server
				// replied, not that it accepted the file.
				result.json = sb.toString();
				
				return true;
			}
		} catch (IOException e) {
			result.code = -2;
		} catch (JSONException e) {
			result.code = -2;
			e.printStackTrace();
		}
		return uploadSuccess;
	}

	/**
	 * Builds one text part of the multipart body: delimiter line, disposition header, blank line,
	 * then the value and a line end.
	 */
	private final static String addParam(String name, String value,
			String twoHyphens, String boundary, String lineEnd) {
		StringBuilder res = new StringBuilder();
		res.append(twoHyphens + boundary + lineEnd);
		res.append("Content-Disposition: form-data; name=\"" + name + "\""
				+ lineEnd);
		res.append(lineEnd);
		res.append(value + lineEnd);
		return res.toString();
	}

	private String getPath(Activity activity, Uri uri) {
		if (uri == null) {
			Log.e("" + this, "null uri!");
			return null;
		}

		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			String tmpStr = uri.toString();
			Log.d("DEBUG", "uri = " + tmpStr);
			tmpStr = tmpStr.replace("file://", "");
			Log.d("DEBUG", "uri2 = " + tmpStr);
			return tmpStr;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Reads the DATA column of the first row only.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void onThreadRun(final Activity activity, final String filepath,
			final String api, final String url) {
		ThreadTask.start(activity, "", false,
				new OnThreadTask() {
					// These fields are shared by the background run and the UI callbacks, which
					// read the zip path and result after the upload.
					String zipFilePath = "";
					PHPResult result = new PHPResult();
					@Override
					public void onThreadRun() {
						zipFilePath = Utility.zipFile(filepath);
						Log.i("uploadPhoto", "开始上传  onThreadRun");
						Log.i("uploadPhoto", "开始上传" + filepath);
						Log.i("uploadPhoto", "filePathZip = "+zipFilePath+", url = "+ url + ", api = " + api);
						UploadFile.this.upLoadFileRequest(zipFilePath, url, api, result);
					}
					@Override
					public void onAfterUIRun() {
						Log.i("result.code", "result.code:" + result.code);
						// The zip is deleted and Lua is told 1 whatever result.code holds; the
						// code is only logged.
						UploadFile.this.deleteFile(zipFilePath);
						LuaEvent.onDumpFileUpload(1);
					}

					@Override
					public void onUIBackPressed() {
						Log.i("result.code", "result.code:" + result.code);
						UploadFile.this.deleteFile(zipFilePath);
						LuaEvent.onDumpFileUpload(1);
					}
				});
	}
	
	/**
	 * Returns true when the path named an existing regular file at the time of the check and
	 * delete was called on it.
	 */
	public boolean deleteFile(String zipFile){
        boolean flag = false;
        // 路径为文件且不为空则进行删除
        File file = new File(zipFile);
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

}
