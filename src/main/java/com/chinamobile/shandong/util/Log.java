/*
 * Thin wrapper over android.util.Log that prints only while the static isprint flag is true; the
 * one-argument form logs value.toString() under the shared tag.
 */
package com.chinamobile.shandong.util;

public class Log {

	public static boolean isprint = true;
	public static String tag = "lisy";

	public static void i(String alltag, String value) {
		if (isprint)
			android.util.Log.i(alltag, value);
	}

	public static void i(Object value) {
		if (isprint)
			android.util.Log.i(tag, value.toString());
	}

	public static void e(String alltag, String msg, Throwable e) {
		if (isprint)
			android.util.Log.e(alltag, msg, e);
	}

}
