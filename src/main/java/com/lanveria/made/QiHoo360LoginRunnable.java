/*
 * Checks the network before a QiHoo360Login. If there is none, it shows a toast, hides the loading
 * indicator and cancels the event. Otherwise it sends the login message with
 * HANDLER_QIHOO360_LOGIN.
 */
package com.lanveria.made;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.core.HandMachine;

class QiHoo360LoginRunnable implements Runnable {
	
    @Override
	public void run() {
		// Checked on the calling thread; only the cancel or the send is queued to the Lua thread,
		// never both.
		if(!Utility.instance.isNetworkAvailable()){
			UtilTool.showToast(AppGame.GetString("net_no_ready"));
			Utility.instance.hideLoading();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
	  		     public void run() {
	  		    	HandMachine.getHandMachine().luaCallEventCancel("QiHoo360Login");
	  		     };
  	   		});
		}else{
		    AppActivity.mActivity.runOnLuaThread(new Runnable() {
	  		     public void run() {
	  		    	 LuaEvent.sendMessage("QiHoo360Login", HandMachine.HANDLER_QIHOO360_LOGIN);
	  		     };
		    });
		}
	}
}
