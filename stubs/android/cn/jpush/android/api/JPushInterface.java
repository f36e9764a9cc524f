/*
 * Stand-in for the JPush Android client (its JPushInterface), written for this project.
 * There is no push service behind it: nothing stops push, so isPushStopped is always false,
 * and setAliasAndTags only logs the alias and tags (in debug mode) and answers the callback, if
 * one is given, with code 0 (success) on the main looper.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static boolean debugMode;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** This stand-in has no stopPush, so push is never stopped. */
	public static boolean isPushStopped(Context context) {
		return false;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		setAliasAndTags(context, alias, tags, null);
	}

	public static void setAliasAndTags(Context context, final String alias, Set<String> tags,
			final TagAliasCallback callback) {
		// A copy, so that the set handed back is not the caller's set, which it may change later.
		final Set<String> taken = tags == null ? null : new LinkedHashSet<String>(tags);
		if (debugMode) {
			Log.d(TAG, "alias=" + alias + " tags=" + taken);
		}
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, taken);
			}
		});
	}
}
