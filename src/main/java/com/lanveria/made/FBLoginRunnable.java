/*
 * Runs before an FBLogin; when no network is available it shows a toast, hides the loading
 * indicator and, on the Lua thread, cancels the FBLogin event.
 */
package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

	/**
	 * 
	 * @Description: 负责Facebook登录前的网络检查
	 */
	class FBLoginRunnable implements Runnable {
		@Override
		public void run() {
			//判断网络状态
	        if(!Utility.instance.isNetworkAvailable()){
				UtilTool.showToast(AppGame.GetString("net_no_ready"));
				//隐藏菊花吧
				Utility.instance.hideLoading();
				//回调
				AppActivity.mActivity.runOnLuaThread(new Runnable() {
		  		     public void run() {
		  		    	HandMachine.getHandMachine().luaCallEventCancel("FBLogin");
		  		     };
	  	   		});
			}
		}
	}
