/*
 * Declares the operations callers run on annotated entity classes, together with the configuration
 * and upgrade callback that x.getDb takes. DaoConfig setters return the same object so they can be
 * chained; unset values default to the name app.db, version 1, no directory and no listener.
 */
package com.chinamobile.shandong.db;

import java.io.File;
import java.util.List;

/**
 * 数据库操作接口（由 x.getDb 按配置取得）
 */
public interface DbManager {

	/**
	 * 查询某个实体类型
	 */
	<T> Selector<T> selector(Class<T> entityType) throws DbException;

	/**
	 * 查询全部记录，没有记录时返回空列表
	 */
	<T> List<T> findAll(Class<T> entityType) throws DbException;

	/**
	 * 插入一条记录，自增主键写回实体
	 */
	void save(Object entity) throws DbException;

	/**
	 * 按主键更新实体的全部字段
	 */
	void update(Object entity) throws DbException;

	/**
	 * 按条件更新指定字段
	 */
	void update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException;

	/**
	 * 删除该表全部记录
	 */
	void delete(Class<?> entityType) throws DbException;

	/**
	 * 按条件删除
	 */
	void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException;

	/**
	 * 数据库升级回调
	 */
	interface DbUpgradeListener {
		/**
		 * Runs when an existing database's stored version differs from the configured one,
		 * receiving both numbers; a newly created database does not trigger it.
		 */
		void onUpgrade(DbManager db, int oldVersion, int newVersion);
	}

	/**
	 * 数据库配置：库名、目录、版本和升级回调
	 */
	class DaoConfig {

		private String dbName = "app.db";
		/**
		 * Null means the database lives in the application's own database directory.
		 */
		private File dbDir;
		private int dbVersion = 1;
		private DbUpgradeListener dbUpgradeListener;

		public DaoConfig setDbName(String dbName) {
			this.dbName = dbName;
			return this;
		}

		public DaoConfig setDbDir(File dbDir) {
			this.dbDir = dbDir;
			return this;
		}

		public DaoConfig setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
			return this;
		}

		public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
			this.dbUpgradeListener = dbUpgradeListener;
			return this;
		}

		public String getDbName() {
			return dbName;
		}

		public File getDbDir() {
			return dbDir;
		}

		public int getDbVersion() {
			return dbVersion;
		}

		public DbUpgradeListener getDbUpgradeListener() {
			return dbUpgradeListener;
		}
	}

}
