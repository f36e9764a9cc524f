/*
 * Pairs a column name with the value that DbManager.update sets it to.
 */
package com.chinamobile.shandong.db;

/**
 * 字段名与要写入的值
 */
public class KeyValue {

	public final String key;
	public final Object value;

	public KeyValue(String key, Object value) {
		this.key = key;
		this.value = value;
	}

}
