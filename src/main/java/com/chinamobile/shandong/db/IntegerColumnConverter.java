/*
 * Converts integer entity fields for INTEGER columns: a NULL cell reads as null, checked with
 * isNull before getInt, and a field value is stored unchanged.
 */
package com.chinamobile.shandong.db;

import android.database.Cursor;

/**
 * 整型字段转换类
 */
public class IntegerColumnConverter implements ColumnConverter<Integer> {

	@Override
	public Integer getFieldValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getInt(index);
	}

	@Override
	public Object fieldValue2DbValue(Integer fieldValue) {
		return fieldValue;
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}

}
