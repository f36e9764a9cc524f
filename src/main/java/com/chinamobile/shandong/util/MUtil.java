/*
 * Date helpers that format epoch milliseconds with SimpleDateFormat in the China locale. Each call
 * builds its own formatter, so no formatter state is shared between threads. Several methods
 * produce the same yyyy-MM-dd text under different names.
 */
package com.chinamobile.shandong.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class MUtil {

	/**
	 * 时间戳：当前时间距1970年的秒数
	 */
	public static String getTimeStamp() {
		// Integer division truncates; for example, 1234999 ms gives "1234".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 日期 yyyy-MM-dd
	 */
	public static String getStringDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 图表横轴用的日期 yyyy-MM-dd（调用方去掉前5位，显示 MM-dd）
	 */
	public static String getFormatMonthAndDay(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 按日统计时传给服务器的日期 yyyy-MM-dd
	 */
	public static String getStringTime(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 今天 yyyy-MM-dd
	 */
	public static String getNoewStringTime() {
		return getStringTime(System.currentTimeMillis());
	}

	/**
	 * 本月 yyyy-MM
	 */
	public static String getStringMonth() {
		return format("yyyy-MM", System.currentTimeMillis());
	}

	/**
	 * 按格式把字符串解析为日期，解析失败返回 null
	 */
	public static Date strDate2ObjDate(String pattern, String date) {
		if (pattern == null || date == null) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
			// parse reads from the start and may ignore trailing text; text that does not match
			// throws, and the catch turns that into null.
			return sdf.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String format(String pattern, long time) {
		// No time zone is set, so the device's default zone decides the calendar day.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		return sdf.format(new Date(time));
	}
}
