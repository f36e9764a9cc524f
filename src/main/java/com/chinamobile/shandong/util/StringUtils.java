/*
 * Two static string helpers: a blank test that trims before measuring, and a replacer that swaps
 * quote and backslash characters for full-width ones.
 */
package com.chinamobile.shandong.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 把半角引号和反斜杠换成全角字符，弯引号换成全角引号，避免提交的文字中带有服务端不接受的符号
	 */
	public static String changeSign(String str) {
		if (str == null) {
			return null;
		}
		// Each replace runs over the whole string, so a'b becomes a＇b and “x” becomes ＂x＂.
		return str.replace('\'', '＇').replace('‘', '＇').replace('’', '＇')
				.replace('"', '＂').replace('“', '＂').replace('”', '＂')
				.replace('\\', '＼');
	}
}
