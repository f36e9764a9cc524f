/*
 * Converts String entity fields for TEXT columns: a NULL cell reads as null rather than a string,
 * and a field value is stored unchanged.
 */
package com.chinamobile.shandong.db;

import android.database.Cursor;

/**
 * 字符串字段转换类
 */
public class StringColumnConverter implements ColumnConverter<String> {

	@Override
	public String getFieldValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	public Object fieldValue2DbValue(String fieldValue) {
		return fieldValue;
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.TEXT;
	}

}
