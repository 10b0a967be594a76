package com.lanveria.entity.images;

import android.app.Activity;

import com.lanveria.entity.common.Log;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message 810: starts the pick of the photo to upload; Utility.onActivityResult uploads it to the
 * "url" and "api" of the JSON.
 */
public class SaveImage {
	private String mKey;

	/** The pick is started from the game's activity, as Utility.uploadImage does it. */
	public SaveImage(Activity activity, String key) {
		mKey = key;
	}

	public void doPickPhotoFromGallery(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// The answer comes later, through Utility.onActivityResult.
			Utility.instance.uploadImage(json.getString("url"), json.getString("api"));
		} catch (JSONException e) {
			Log.e(mKey, "bad data: " + data);
			// Bad JSON still answers Lua at once, so it does not wait for an upload.
			LuaEvent.onImageUploadComplete(0, null, "");
		}
	}
}
