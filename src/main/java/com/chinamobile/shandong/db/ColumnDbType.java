/*
 * The SQLite column types that table creation writes; each converter reports one of them.
 */
package com.chinamobile.shandong.db;

/**
 * 数据库字段类型（建表时的列类型）
 */
public enum ColumnDbType {

	INTEGER, TEXT

}
