/*
 * Checks a trimmed string against an eleven-digit pattern that starts with 1; null always fails.
 */
package com.chinamobile.shandong.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class VerifyUtils {

	/** 11位手机号，以1开头 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * 是否为手机号
	 */
	public static boolean checkPhone(String phone) {
		if (phone == null) {
			return false;
		}
		return PHONE.matcher(phone.trim()).matches();
	}
}
