/*
 * Guards a RenRenLogin with a network check. With no network it shows a toast, hides loading and
 * cancels the event on the Lua thread. With a network it sends RenRenLogin with
 * HandMachine.HANDLER_RENRNE_LOGIN on the Lua thread.
 */
package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

	/**
	 * 
	 * @Description: 负责人人网登录前的网络检查
	 */
	class RenRenLoginRunnable implements Runnable {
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
		  		    	HandMachine.getHandMachine().luaCallEventCancel("RenRenLogin");
		  		     };
	  	   		});
			}else{
		        AppActivity.mActivity.runOnLuaThread(new Runnable() {
		  		     public void run() {
		  		    	 LuaEvent.sendMessage("RenRenLogin", HandMachine.HANDLER_RENRNE_LOGIN);
		  		     };
	  	   		});
				
			}
		}
	}
