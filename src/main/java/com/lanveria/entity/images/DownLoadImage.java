package com.lanveria.entity.images;

import android.graphics.Bitmap;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.php.PHPPost;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one picture (message 811) into the image folder as imgName.png and tells Lua through
 * onImageDownloadComplete: the saved name, or no path when the download failed. One already saved
 * is reported without a download.
 */
public class DownLoadImage {
	private String mKey;

	public DownLoadImage(String key) {
		mKey = key;
	}

	public void doDownLoadPic(String data) {
		final String imageUrl;
		final String imageName;
		try {
			JSONObject json = new JSONObject(data);
			imageUrl = json.getString("imgUrl");
			// Both keys are required. Without one, only a log line is written and Lua gets no
			// answer.
			imageName = json.getString("imgName");
		} catch (JSONException e) {
			Log.e(mKey, "bad data: " + data);
			return;
		}
		final String imagePath = AppActivity.mActivity.getImagePath();
		// A saved picture is reported at once on the calling thread, with no download.
		if (SDTools.isExist(AppActivity.mActivity, imagePath, imageName)) {
			LuaEvent.onImageDownloadComplete(imageUrl, imageName + ".png");
			return;
		}
		// The network work runs on a new thread, so Lua hears the answer from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				Bitmap bitmap = PHPPost.loadPic(imageUrl);
				if (bitmap != null) {
					saved = SDTools.saveBitmap(AppActivity.mActivity, imagePath, imageName, bitmap);
					// Recycled once saved; the bitmap is not used afterwards.
					bitmap.recycle();
				}
				// A null path means the fetch, decode or write failed.
				LuaEvent.onImageDownloadComplete(imageUrl, saved ? imageName + ".png" : null);
			}
		}).start();
	}
}
