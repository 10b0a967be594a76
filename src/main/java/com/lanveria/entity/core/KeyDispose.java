/*
 * Back and home presses go to Lua as key-down events under the given class name; exit ignores both
 * arguments and closes the app.
 */
package com.lanveria.entity.core;

import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;

public class KeyDispose{
	
	public void back(String className, String msg) {         //返回键
		LuaEvent.onKeyDown(className, msg);
	}
	
	public void home(String className, String msg) {
		LuaEvent.onKeyDown(className, msg);
	}
	
	public void exit(String className, String msg) {         
		Utility.instance.exitApp();
	}
}
