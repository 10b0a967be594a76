/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (no registry serves it), with the members
 * Utility and Umen call. It sends nothing; it keeps what it was given so a test can read it.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	public static boolean debugMode = false;
	/** The context of the last updateOnlineConfig call. */
	public static Context onlineConfigContext = null;
	/** The event ids given to onEvent, in order. */
	public static final List<String> events = new ArrayList<String>();
	/** The error texts given to reportError, in order. */
	public static final List<String> errors = new ArrayList<String>();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void updateOnlineConfig(Context context) {
		onlineConfigContext = context;
	}

	public static synchronized void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static synchronized void reportError(Context context, String error) {
		errors.add(error);
	}
}
