/*
 * Process-wide wrapper over one private SharedPreferences file named by PRES_NAME. getInstance
 * builds the single instance from the application context on first use. Each put method opens a
 * fresh editor and commits it. The int and long methods fall back to 1 when a key is missing or
 * the value passed is null.
 */
package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**基于SharedPreferenve的配置管理类
 */
@SuppressLint("CommitPrefEdits")
public class SharedPreferencesHelper 
{
	private static final String PRES_NAME = "EBANK";
	/** 版本更新间隔,一天 */
	public static final long VERSION_INTERNAL = 1000*60*60*24;
	/** 设置默认数值 */
	public static final long DEFUALT_LONG_VALUES = 1;
	private static final int DEFUALT_INTEGER_VALUES = 1;
	
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	private static SharedPreferencesHelper helper;
	
	/**构造函数，用于创建PreferencesManager实例
	 * @param context 当前Activity
	 */
	private SharedPreferencesHelper(Context context) 
	{
		super();
		this.sp = context.getSharedPreferences(PRES_NAME,Context.MODE_PRIVATE);  
        this.editor = sp.edit(); 
	}
	
	/**获取SharedPreferencesHelper工具类的唯一实例
	 */
	public static SharedPreferencesHelper getInstance(Context context)
	{
		if (helper==null) 
		{
			// The application context keeps the singleton from holding on to the Activity that
			// first asked for it.
			helper = new SharedPreferencesHelper(context.getApplicationContext());
		}
		return helper;
	}
	
	/**保存字符串类型的变量
	 */
	public void putStringValue(String key,String value) 
	{
		// Each write gets its own editor and its own commit, which writes to storage synchronously
		// before returning.
		this.editor = this.sp.edit();
		this.editor.putString(key, value);
		this.editor.commit();
	}
	
	/**保存布尔型变量
	 */
	public void putBooleanValue(String key,Boolean value) 
	{
		this.editor = this.sp.edit();
		this.editor.putBoolean(key, value);
		this.editor.commit();
	}
	/**保存Integer类型的变量
	 * @param key 变量名称
	 * @param value 要保存的变量值
	 */
	public void putIntegerValue(String key,Integer value) 
	{
		this.editor = this.sp.edit();
		// A null Integer would fail on unboxing in putInt, so it is stored as 1 instead.
		if (value==null) 
		{
			value = DEFUALT_INTEGER_VALUES;
		}
		this.editor.putInt(key, value);
		this.editor.commit();
	}
	/**保存Long类型的变量
	 */
	public void putLongValue(String key,Long value) 
	{
		this.editor = this.sp.edit();
		if (value==null) 
		{
			value = DEFUALT_LONG_VALUES;
		}
		this.editor.putLong(key, value);
		this.editor.commit();
	}
	
	public Boolean getBooleanValue(String key) 
	{
		// A missing key reads as false.
		return sp.getBoolean(key, false);
	}
	
	public String getStringValue(String key) 
	{
		// A missing key reads as null.
		return sp.getString(key, null);
	}
	
	public String getStringValue(String key,String defautString) 
	{
		return sp.getString(key, defautString);
	}
	
	/**获取key值对应的int类型的变量
	 * * @param key 变量名称
	 * @return key值对应的value；没有对应的值则返回默认值1
	 */
	public int getIntegerValue(String key) 
	{
		return sp.getInt(key, DEFUALT_INTEGER_VALUES);
	}
	/**获取key值对应的Long类型的变量
	 * @param key 变量名称
	 * @return key值对应的value；没有对应的值则返回默认值1
	 */
	public long getLongValue(String key) 
	{
		// A missing key returns 1, the same as a stored 1; UpdateOperation relies on this to treat
		// the version-check time as never set.
		return sp.getLong(key, DEFUALT_LONG_VALUES);
	}
	
	
	/**清空所有已保存的配置
	 */
	public void clearPreference() 
	{
		// Clears every key in this file, including ones written by other code through this helper.
		this.editor = this.sp.edit();
		this.editor.clear();
		this.editor.commit();
	}
	
}
