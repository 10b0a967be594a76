/*
 * Captures a rectangle of the OpenGL view, given in design coordinates, saves it as a JPEG named
 * after the key and sends the saved path back to Lua under that same key in the bundle's feedUrl
 * entry. If the bitmap or the saved path comes back null, no message is sent. When external
 * storage cannot be written, nothing is captured and a notice dialog is shown on the UI thread
 * instead.
 */
package com.lanveria.entity.common;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;
import com.lanveria.util.BaseDialog;
import com.lanveria.util.ScreenShot;

public class ShareUtil {
	
	public static void creatShareBmp(final String key, Bundle data, int x, int y, int w, int h) {
		 if(SDTools.isExternalStorageWriteable()){
			    
		        // Design units map to screen pixels by scale, then offset; e.g. x=100 with
		        // mViewScale=1.5 and mViewLeft=20 gives mx=(int)150+20=170.
		        int mx = (int)(x * Utility.mViewScale) + Utility.mViewLeft;
		        int my = (int)(y * Utility.mViewScale) + Utility.mViewTop;
		        int mw = (int)(w*Utility.mViewScale);
		        int mh = (int)(h*Utility.mViewScale); 
		        //获取GLSurface中的指定区域转化为Bitmap
	    		Bitmap screenBitmap = ScreenShot.createBitmapFromGLSurface(mx, my, mw, mh);
	            if(screenBitmap != null){
	            	
		    		String fileName = key + ".jpg";
		    		//将图片的分享图片保存到指定的文件目录
	    		    String path = ScreenShot.saveBitmap(screenBitmap, AppActivity.mActivity.getImagePath(), fileName);
	    		    screenBitmap.recycle();
	    			if(path != null){
	    				data.putString("feedUrl", path);
	    				LuaEvent.sendMessage(key, data); 
	    			}    			
	            }
		 }else{
			 LuaEvent.runOnUIThread(true, new Runnable() {
			     public void run() {
			    	 BaseDialog.showDialog(AppGame.mActivity, UtilTool.getMsg(AppGame.GetString("noticeTitle")), UtilTool.getMsg(AppGame.GetString("no_sdcard")));
			     }
			 });
		 }
	}

}
