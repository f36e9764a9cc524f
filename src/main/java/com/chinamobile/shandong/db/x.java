/*
 * Hands out one DbManager per database file, cached under the directory path plus name; configs
 * naming the same file share one manager, and only the first config given for that file is used.
 */
package com.chinamobile.shandong.db;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库入口：按配置（目录 + 库名）取得并缓存 DbManager
 */
public final class x {

	private static final Map<String, DbManager> DBS = new HashMap<String, DbManager>();

	private x() {
	}

	public static synchronized DbManager getDb(DbManager.DaoConfig daoConfig) {
		File dir = daoConfig.getDbDir();
		// A null directory gives a key such as /app.db.
		String key = (dir == null ? "" : dir.getAbsolutePath()) + "/" + daoConfig.getDbName();
		DbManager db = DBS.get(key);
		if (db == null) {
			db = new DbManagerImpl(daoConfig);
			DBS.put(key, db);
		}
		return db;
	}

}
