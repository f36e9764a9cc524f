/*
 * Static helpers that share no state and need no call order: an MD5 hex digest, the installed
 * version code with a fallback, toasts, a connectivity test, an emptiness test that also treats
 * the text null as empty, and dp/px conversion by screen density.
 */
package com.chinamobile.shandong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.security.MessageDigest;

/**
 * 常用工具
 */
public class ZteUtil {

	/**
	 * 字符串（UTF-8）的 MD5，32位小写十六进制；出错时返回 ""
	 */
	public static String stringToMD5(String string) {
		if (string == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Masking with 0xff turns a signed byte into 0..255, so toHexString never gives a
				// negative form; for example, byte -1 becomes 255, which prints as "ff".
				int v = b & 0xff;
				// Values below 16 get a leading zero so that every byte takes two characters: 10
				// becomes "0a", and the full digest is 32 characters.
				if (v < 0x10) {
					hex.append('0');
				}
				hex.append(Integer.toHexString(v));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 应用的版本号（清单中的 versionCode），取不到时返回 Contents.VERSION_CODE
	 */
	public static int GetVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return Contents.VERSION_CODE;
		}
	}

	/**
	 * 显示提示
	 */
	public static void showToast(Context context, String msg, int duration) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * null、空白或服务端的 "null" 都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * dp 转为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 10 dp gives
		// 15.0 + 0.5, which is 15, and 3 dp gives 4.5 + 0.5, which is 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
