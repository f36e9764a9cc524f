package com.chinamobile.shandong.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * class name: DownloadSharedPreferences 任务信息类，包含任务相关信息，Excutor信息，Cache目录等，缓存下载信息
 */
public class DownloadSharedPreferences {
    private static final String PRES_NAME = "DOWNLOAD";
    private static final int DEFUALT_INTEGER_VALUES = 1;
    private static final long DEFUALT_LONG_VALUES = 1;

    private static DownloadSharedPreferences helper;

    private SharedPreferences sp;

    private DownloadSharedPreferences(Context context) {
        sp = context.getSharedPreferences(PRES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取实例对象
     *
     * @param activity Activity对象
     * @return DownloadSharedPreferences 本地Xml缓存对象
     */
    public static DownloadSharedPreferences getInstance(Context activity) {
        if (helper == null) {
            helper = new DownloadSharedPreferences(activity);
        }
        return helper;
    }

    /**
     * 根据key保存String类型值
     *
     * @param key   Key
     * @param value Value
     */
    public void putStringValue(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 根据key保存Boolean类型值
     *
     * @param key   Key
     * @param value Value
     */
    public void putBooleanValue(String key, Boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 根据key保存Integer类型值
     *
     * @param key   Key
     * @param value Value
     */
    public void putIntegerValue(String key, Integer value) {
        SharedPreferences.Editor editor = sp.edit();
        value = (value == null) ? DEFUALT_INTEGER_VALUES : value;
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 根据key保存Long类型值
     *
     * @param key   Key
     * @param value Value
     */
    public void putLongValue(String key, Long value) {
        SharedPreferences.Editor editor = sp.edit();
        value = (value == null) ? DEFUALT_LONG_VALUES : value;
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 根据key获取Boolean类型值
     *
     * @param key Key
     * @return Boolean Value
     */
    public Boolean getBooleanValue(String key) {
        return sp.getBoolean(key, false);
    }

    /**
     * 根据key获取String类型值
     *
     * @param key Key
     * @return String Value
     */
    public String getStringValue(String key) {
        return sp.getString(key, null);
    }

    /**
     * 根据key获取Integer类型值
     *
     * @param key Key
     * @return int Value
     */
    public int getIntegerValue(String key) {
        return sp.getInt(key, DEFUALT_INTEGER_VALUES);
    }

    /**
     * 根据key获取Long类型值
     *
     * @param key Key
     * @return long Value
     */
    public long getLongValue(String key) {
        return sp.getLong(key, DEFUALT_LONG_VALUES);
    }
}
