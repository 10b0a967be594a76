/*
 * On the first run of the app, copies six bundled XML assets into SharedPreferences as JSON.
 * initGZ checks isFirstRun, which reads and clears a "firstrun" flag, and only then starts a save
 * for each file. Each save runs on its own ThreadTask: it reads the asset, converts it to JSON and
 * stores it under "xml" in a preferences file named after the asset, then closes the stream in
 * onAfterUIRun.
 */
package com.lanveria.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.Xml2Json;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;

public class GZUtil {
	private static GZUtil mInstance = null;
	
	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static GZUtil instance(){
		if(mInstance == null){
			mInstance = new GZUtil();
		}
		return mInstance;
	}
	
	public void initGZ(){
		// Uses mInstance directly, so instance() must have been called before initGZ.
		if (mInstance.isFirstRun()) {
			mInstance.saveGZInfo("LEVELGZ");
			mInstance.saveGZInfo("MATCHGZ");
			mInstance.saveGZInfo("PRIVATEROOMGZ");
			mInstance.saveGZInfo("ROOMLISTGZ");
			mInstance.saveGZInfo("TABLEGZ");
			mInstance.saveGZInfo("TASKGZ");
		}
	}
	
	private void saveGZInfo(final String fileName) {
		
		// Each file gets its own background task, so the six saves may finish in any order.
		ThreadTask.start(AppGame.mActivity, "", false, new OnThreadTask() {
			
			InputStream in = null;
			
			@Override
			public void onThreadRun() {
				try {
					
					SharedPreferences share = AppActivity.mActivity.getSharedPreferences(fileName, Context.MODE_PRIVATE);
					Editor edit = share.edit();
			    	
			    	in = AppGame.mActivity.getResources().getAssets().open("xml/"+fileName);
					byte[] buffer = new byte[in.available()];
					in.read(buffer);
					String result = Xml2Json.convert(EncodingUtils.getString(buffer, "utf-8")).toString();
					
					// The key is always "xml"; files are kept apart by using one preferences file
					// per asset name.
					edit.putString("xml", result);
					edit.commit();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onUIBackPressed() {
			}
			
			@Override
			public void onAfterUIRun() {
				// in stays null when opening the asset failed, so there is nothing to close.
				if (in == null) {
					return;
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	private boolean isFirstRun() {
		boolean isFirstRun = false;
    	SharedPreferences settings = AppGame.mActivity.getSharedPreferences("Startup",Context.MODE_PRIVATE );
    	// A missing key reads as true, so a fresh install counts as a first run.
    	boolean firstrun = settings.getBoolean("firstrun", true);
    	if (firstrun) {
    		Editor e = settings.edit();
    	    // The flag is committed as false before returning true, so later calls return false
    	    // even if the saves fail.
    	    e.putBoolean("firstrun", false);
    	    e.commit();
    	    isFirstRun = true;
    	} else {
    		isFirstRun = false;
    	}
    	return isFirstRun;
	}
}
