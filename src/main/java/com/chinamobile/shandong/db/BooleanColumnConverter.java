/*
 * Maps a Boolean field to an SQLite INTEGER column. True is stored as 1, false as 0 and null as
 * NULL, and on read only 1 gives true.
 */
package com.chinamobile.shandong.db;

import android.database.Cursor;

/**
 * class name: BooleanColumnConverter
 * 布尔类型字段转换类
 */
public class BooleanColumnConverter implements ColumnConverter<Boolean>{

	@Override
	public Boolean getFieldValue(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
	}

	@Override
	public Object fieldValue2DbValue(Boolean fieldValue) {
		return fieldValue == null ? null : (fieldValue ? 1 : 0);
	}

	@Override
	public ColumnDbType getColumnDbType() {
		return ColumnDbType.INTEGER;
	}

}
