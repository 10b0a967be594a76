/*
 * Gates a QQConnectLogin on network availability. Without a network it shows a toast, hides the
 * loading indicator and cancels the event on the Lua thread. Otherwise it sends the QQConnectLogin
 * message with HandMachine.HANDLER_QQ_LOGIN on the Lua thread.
 */
package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

class QQConnectLoginRunnable implements Runnable {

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
	  		    	HandMachine.getHandMachine().luaCallEventCancel("QQConnectLogin");
	  		     };
  	   		});
		}else{
	        AppActivity.mActivity.runOnLuaThread(new Runnable() {
	  		     public void run() {
	  		    	 LuaEvent.sendMessage("QQConnectLogin", HandMachine.HANDLER_QQ_LOGIN);
	  		     };
  	   		});
		}
	}
}
