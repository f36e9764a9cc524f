/*
 * Stand-in for the Baidu mobile statistics library (its StatService), written for this project.
 * No analytics is collected or sent: every call is accepted and does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	public static void setAppKey(String appKey) {
	}

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setDebugOn(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
