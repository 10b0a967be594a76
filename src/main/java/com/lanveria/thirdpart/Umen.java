package com.lanveria.thirdpart;

import com.lanveria.made.AppActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * The game's analytics events and errors, reported to Umeng.
 */
public class Umen {

	/**
	 * Both report through the game's activity, so AppActivity.mActivity must be set before the
	 * first call.
	 */
	public static void event(String name) {
		MobclickAgent.onEvent(AppActivity.mActivity, name);
	}

	public static void error(String text) {
		MobclickAgent.reportError(AppActivity.mActivity, text);
	}
}
