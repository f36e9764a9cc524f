/*
 * Builds the condition for DbManager update and delete: each and() appends a quoted column, its
 * operator and a ?, joined with AND, and keeps the value in args in the same order. For example
 * b("orderId", "=", "7").and("shopCount", ">", 2) gives "orderId" = ? AND "shopCount" > ? with
 * args ["7", 2].
 */
package com.chinamobile.shandong.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件："列 操作符 ?"，值作为 SQL 参数绑定
 */
public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	/**
	 * 空条件
	 */
	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	/**
	 * 以一个条件开始，例如 b("orderId", "=", id)
	 */
	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	/**
	 * 追加一个 AND 条件
	 */
	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('"').append(columnName).append('"');
		// An = test against null becomes IS NULL with no argument, because = NULL matches no row
		// in SQL.
		if (value == null && "=".equals(op)) {
			sql.append(" IS NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	/** 条件的 SQL 文本，没有条件时为空串 */
	String getSql() {
		return sql.toString();
	}

	/** 与 getSql 中的 ? 依次对应的参数 */
	List<Object> getArgs() {
		return args;
	}

}
