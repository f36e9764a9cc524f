/*
 * Shows a short toast, and does nothing when no context is given.
 */
package com.chinamobile.shandong.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面提示
 */
public class UiUtils {

	/**
	 * 短时间显示一条提示
	 */
	public static void ToastMessage(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
