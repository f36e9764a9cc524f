/*
 * Returns two candidate storage roots as absolute paths: the shared external storage root first,
 * then the app's private files folder.
 */
package com.chinamobile.shandong.util;

import android.content.Context;
import android.os.Environment;

/**
 * 存储路径
 */
public class SDCardPathHelper {

	/**
	 * 可用的存储根路径：[0] 外部存储根目录，[1] 应用私有文件目录（外部存储未挂载时用它）
	 */
	public static String[] StorePathList(Context context) {
		String[] paths = new String[2];
		paths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
		paths[1] = context.getFilesDir().getAbsolutePath();
		return paths;
	}
}
