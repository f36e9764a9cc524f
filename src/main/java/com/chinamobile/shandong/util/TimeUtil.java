package com.chinamobile.shandong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil 
{
	private static final String TAG = "TimeUtil";
	
	/*
	 * @Title: getDateTime
	 * @Description:获取系统标准化时间yyyy-MM-dd HH:mm:ss
	 * @input: @param date 毫秒数
	 * @return: String 
	 */
	public static String getDateTime(long date) 
	{
		// 构造时间和时间格式化对象
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(date);
	}
	
	public static String getTime(long date) 
	{
		// 构造时间和时间格式化对象
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		TimeZone timeZoneChina = TimeZone.getTimeZone("UTC");
		sdf.setTimeZone(timeZoneChina);
		return sdf.format(date);
	}

	
	/*
	 * @Title: getTime
	 * @Description:将标准化时间yyyy-MM-dd HH:mm:ss转换成毫秒数
	 * @input: @param datetime 时间字符串
	 * @return: long 转换成毫秒数的标准化时间
	 */
	public static long getTime(String datetime) 
	{
		long time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//设置t的格式
        try
        {
           time = sdf.parse(datetime).getTime();
        }
        catch (ParseException e)
        {
            android.util.Log.e(TAG, e.toString());
        }
        return time;
	}
}
