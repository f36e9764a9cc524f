/*
 * Checked error of the database layer, carrying either a message or the SQLite, runtime or
 * reflection error that caused it.
 */
package com.chinamobile.shandong.db;

/**
 * 数据库操作异常
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}

}
