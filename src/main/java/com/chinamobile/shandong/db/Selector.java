/*
 * Wraps one entity type so a query reads db.selector(Bulk.class).findAll(); the work is done by
 * the DbManager it was created from.
 */
package com.chinamobile.shandong.db;

import java.util.List;

/**
 * 某个实体类型的查询
 */
public class Selector<T> {

	private final DbManager db;
	private final Class<T> entityType;

	Selector(DbManager db, Class<T> entityType) {
		this.db = db;
		this.entityType = entityType;
	}

	/**
	 * 查询全部记录，没有记录时返回空列表
	 */
	public List<T> findAll() throws DbException {
		return db.findAll(entityType);
	}

}
