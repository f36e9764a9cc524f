/*
 * Implements DbManager on a single SQLiteDatabase, turning the @Table and @Column annotations of
 * entity classes into SQL by reflection. Each read and write first calls getTable, which on the
 * first use of an entity class reads its annotations into a TableEntity, runs CREATE TABLE IF NOT
 * EXISTS and caches the result; that call also opens the database through getDatabase, where the
 * version check runs once. Field values pass through each column's converter in both directions,
 * values are bound as ? parameters, and table and column names go into the SQL text in double
 * quotes. Runtime and reflection errors come back as DbException.
 */
package com.chinamobile.shandong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.chinamobile.shandong.HeJuHuiApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DbManager 的 SQLite 实现：数据库在第一次操作时打开，数据表按实体的 @Table/@Column 注解在第一次使用时创建
 */
final class DbManagerImpl implements DbManager {

	private static final String TAG = "DbManager";

	private final DaoConfig daoConfig;
	private SQLiteDatabase database;
	/**
	 * Entity class to parsed table; a class is stored only after its CREATE TABLE succeeded, so a
	 * failed attempt is tried again on the next use.
	 */
	private final Map<Class<?>, TableEntity> tables = new HashMap<Class<?>, TableEntity>();

	DbManagerImpl(DaoConfig daoConfig) {
		this.daoConfig = daoConfig;
	}

	@Override
	public <T> Selector<T> selector(Class<T> entityType) {
		return new Selector<T>(this, entityType);
	}

	@Override
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		TableEntity table = getTable(entityType);
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// Columns are matched to fields by name: a column the entity does not declare is
			// ignored, and a declared column missing from the table (index -1) leaves its field at
			// the value the constructor gave it.
			cursor = getDatabase().rawQuery("SELECT * FROM " + quote(table.name), null);
			while (cursor.moveToNext()) {
				// newInstance needs an accessible no-argument constructor; a failure there arrives
				// as a DbException.
				T entity = entityType.newInstance();
				for (ColumnEntity column : table.columns) {
					int index = cursor.getColumnIndex(column.name);
					if (index >= 0) {
						column.setValue(entity, cursor, index);
					}
				}
				result.add(entity);
			}
		} catch (RuntimeException | ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@Override
	public void save(Object entity) throws DbException {
		TableEntity table = getTable(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		try {
			for (ColumnEntity column : table.columns) {
				if (column.isId && column.autoGen) {
					continue;
				}
				if (args.size() > 0) {
					names.append(',');
					marks.append(',');
				}
				names.append(quote(column.name));
				marks.append('?');
				args.add(column.getDbValue(entity));
			}
			long rowId;
			SQLiteStatement statement = compile("INSERT INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")", args);
			try {
				rowId = statement.executeInsert();
			} finally {
				statement.close();
			}
			if (rowId == -1) {
				throw new DbException("insert failed: " + table.name);
			}
			if (table.id != null && table.id.autoGen) {
				// The new rowid is narrowed to int for the id field; with INTEGER PRIMARY KEY the
				// id column is the rowid, so this is the key just assigned.
				table.id.field.set(entity, (int) rowId);
			}
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	@Override
	public void update(Object entity) throws DbException {
		TableEntity table = getTable(entity.getClass());
		if (table.id == null) {
			throw new DbException("no id column: " + table.name);
		}
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		try {
			for (ColumnEntity column : table.columns) {
				// The id is kept out of SET and bound last, matching the single ? in the WHERE
				// clause.
				if (column.isId) {
					continue;
				}
				if (args.size() > 0) {
					sets.append(',');
				}
				sets.append(quote(column.name)).append("=?");
				args.add(column.getDbValue(entity));
			}
			args.add(table.id.getDbValue(entity));
			execute("UPDATE " + quote(table.name) + " SET " + sets + " WHERE " + quote(table.id.name) + "=?", args);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	@Override
	public void update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException {
		TableEntity table = getTable(entityType);
		if (nameValuePairs == null || nameValuePairs.length == 0) {
			return;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (KeyValue kv : nameValuePairs) {
			if (args.size() > 0) {
				sql.append(',');
			}
			// The key is quoted and used as given as the column name. Example:
			// KeyValue("shopCount", 3) with WhereBuilder.b("orderId", "=", "42") on Bulk gives
			// UPDATE "bulk" SET "shopCount"=? WHERE "orderId" = ? and binds 3, then "42".
			sql.append(quote(kv.key)).append("=?");
			args.add(kv.value);
		}
		appendWhere(sql, args, whereBuilder);
		execute(sql.toString(), args);
	}

	@Override
	public void delete(Class<?> entityType) throws DbException {
		// No condition means no WHERE clause, so every row of the table is deleted.
		delete(entityType, null);
	}

	@Override
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableEntity table = getTable(entityType);
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(table.name));
		List<Object> args = new ArrayList<Object>();
		appendWhere(sql, args, whereBuilder);
		execute(sql.toString(), args);
	}

	private static void appendWhere(StringBuilder sql, List<Object> args, WhereBuilder whereBuilder) {
		// An empty builder, such as WhereBuilder.b(), counts as no condition and likewise affects
		// every row; otherwise its arguments go after any SET values, in the order of the ? marks.
		if (whereBuilder != null && whereBuilder.getSql().length() > 0) {
			sql.append(" WHERE ").append(whereBuilder.getSql());
			args.addAll(whereBuilder.getArgs());
		}
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private SQLiteStatement compile(String sql, List<Object> args) throws DbException {
		SQLiteStatement statement = getDatabase().compileStatement(sql);
		for (int i = 0; i < args.size(); i++) {
			// Parameter indexes start at 1 in SQLite; bindObjectToProgram picks the bind call from
			// the value's Java type, and null binds NULL.
			DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
		}
		return statement;
	}

	private void execute(String sql, List<Object> args) throws DbException {
		try {
			SQLiteStatement statement = compile(sql, args);
			try {
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * 打开数据库（第一次调用时），并按配置的版本号调用升级回调
	 */
	private synchronized SQLiteDatabase getDatabase() throws DbException {
		if (database == null) {
			try {
				database = openDatabase();
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
			int oldVersion = database.getVersion();
			int newVersion = daoConfig.getDbVersion();
			if (oldVersion != newVersion) {
				DbUpgradeListener listener = daoConfig.getDbUpgradeListener();
				// getVersion is 0 for a newly created file, which gets no upgrade call and just
				// has its version stored. Example: a file at version 1 opened with a config of
				// version 2 calls onUpgrade(this, 1, 2), then stores 2; database is already set,
				// so the listener can use this manager's operations without reopening.
				if (oldVersion != 0 && listener != null) {
					listener.onUpgrade(this, oldVersion, newVersion);
				}
				// The new version is saved whether or not a listener exists, so the same change is
				// not reported on a later open.
				database.setVersion(newVersion);
			}
		}
		return database;
	}

	/**
	 * 配置的目录可写时用它，否则（或打开失败时）用应用自己的数据库目录
	 */
	private SQLiteDatabase openDatabase() {
		String name = daoConfig.getDbName();
		File dir = daoConfig.getDbDir();
		// mkdirs runs only when the directory is missing, so this check may create the directory
		// even if it then proves unwritable.
		if (dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
			try {
				return SQLiteDatabase.openOrCreateDatabase(new File(dir, name), null);
			} catch (SQLiteException e) {
				Log.w(TAG, "cannot open " + dir + "/" + name + ", using the app database dir", e);
			}
		}
		Context context = HeJuHuiApplication.getInstance();
		File file = context.getDatabasePath(name);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	/**
	 * 实体对应的数据表；第一次使用时读注解并建表
	 */
	private synchronized TableEntity getTable(Class<?> entityType) throws DbException {
		TableEntity table = tables.get(entityType);
		if (table == null) {
			table = new TableEntity(entityType);
			// IF NOT EXISTS leaves an existing table as it is, so later changes to an entity's
			// fields do not alter the columns of a table already on disk.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
			for (int i = 0; i < table.columns.size(); i++) {
				ColumnEntity column = table.columns.get(i);
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(quote(column.name)).append(' ').append(column.converter.getColumnDbType().name());
				if (column.isId) {
					sql.append(column.autoGen ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			sql.append(')');
			try {
				getDatabase().execSQL(sql.toString());
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
			tables.put(entityType, table);
		}
		return table;
	}

	/** 数据表：表名与字段 */
	private static final class TableEntity {

		final String name;
		final List<ColumnEntity> columns = new ArrayList<ColumnEntity>();
		ColumnEntity id;

		TableEntity(Class<?> entityType) throws DbException {
			Table tableAnnotation = entityType.getAnnotation(Table.class);
			if (tableAnnotation == null) {
				throw new DbException("no @Table on " + entityType.getName());
			}
			name = tableAnnotation.name();
			for (Field field : entityType.getDeclaredFields()) {
				Column columnAnnotation = field.getAnnotation(Column.class);
				if (columnAnnotation != null) {
					ColumnEntity column = new ColumnEntity(field, columnAnnotation);
					columns.add(column);
					if (column.isId) {
						id = column;
					}
				}
			}
			if (columns.isEmpty()) {
				throw new DbException("no @Column in " + entityType.getName());
			}
		}
	}

	/** 字段：列名、对应的成员变量和类型转换 */
	private static final class ColumnEntity {

		final String name;
		final Field field;
		final boolean isId;
		final boolean autoGen;
		final ColumnConverter<Object> converter;

		@SuppressWarnings("unchecked")
		ColumnEntity(Field field, Column column) throws DbException {
			this.name = column.name();
			this.field = field;
			this.isId = column.isId();
			// The annotation's autoGen defaults to true on every column, so it is counted only for
			// the id column; other columns are always inserted.
			this.autoGen = column.isId() && column.autoGen();
			field.setAccessible(true);
			Class<?> type = field.getType();
			ColumnConverter<?> c;
			// Only int, String and boolean fields and their boxed forms get a converter; any other
			// annotated type makes the table's first use fail with DbException.
			if (type == int.class || type == Integer.class) {
				c = new IntegerColumnConverter();
			} else if (type == String.class) {
				c = new StringColumnConverter();
			} else if (type == boolean.class || type == Boolean.class) {
				c = new BooleanColumnConverter();
			} else {
				throw new DbException("unsupported column type " + type.getName() + " for " + name);
			}
			this.converter = (ColumnConverter<Object>) c;
		}

		Object getDbValue(Object entity) throws IllegalAccessException {
			return converter.fieldValue2DbValue(field.get(entity));
		}

		void setValue(Object entity, Cursor cursor, int index) throws IllegalAccessException {
			Object value = converter.getFieldValue(cursor, index);
			// A NULL read into a primitive field is skipped, so the field keeps its default such
			// as 0, since Field.set refuses null for a primitive.
			if (value == null && field.getType().isPrimitive()) {
				return;
			}
			field.set(entity, value);
		}
	}

}
