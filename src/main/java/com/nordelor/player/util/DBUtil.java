/*
 * Holds one process-wide wrapper around the app's SQLite database, built on DatabaseHelper, with
 * thin pass-throughs for queries, inserts, updates, deletes, raw SQL and transactions. Each data
 * operation first asks getSQLiteDatabase for a writable handle, then calls the matching
 * SQLiteDatabase method on a second getSQLiteDatabase call; when no handle is available, counting
 * methods return -1, queries return null and the rest do nothing. getInstance creates the
 * singleton from the first Context it receives, and close releases the database and helper and
 * clears the static instance so the next getInstance builds a fresh one.
 */
package com.nordelor.player.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库基本操作
 */
public class DBUtil {
	public static final String TAG = "DBUtil";
	/**
	 * Null both before the first getInstance and after close, which is what isClose reports.
	 */
	private static DBUtil dbUtil;
	private SQLiteDatabase mSQLiteDatabase;
	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Kept so getSQLiteDatabase can build a DatabaseHelper; cleared by close.
	 */
	private Context context;

	/**
	 * Opening the database here creates the helper and lets SQLiteOpenHelper run
	 * DatabaseHelper.onCreate or onUpgrade on first access.
	 */
	private DBUtil(Context db) {
		context = db;
		mSQLiteDatabase = getSQLiteDatabase();
	}

	/**
	 * 返回当前操作数据库单例
	 * 
	 * @param db
	 * @return
	 */
	public static DBUtil getInstance(Context db) {
		// Later calls ignore their Context argument and return the existing instance until close
		// resets it.
		if (dbUtil == null) {
			dbUtil = new DBUtil(db);
		}
		return dbUtil;
	}

	/**
	 * 数据连接是否关闭
	 * 
	 * @return
	 */
	public static boolean isClose() {
		// Reports only whether the singleton exists, not whether the underlying database handle is
		// open.
		if (dbUtil == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 开始事务
	 */
	public void beginTransaction() {
		if (getSQLiteDatabase() != null) {
			getSQLiteDatabase().beginTransaction();
		}
	}

	/**
	 * 关闭数据库连接
	 */
	public void close() {
		if (mSQLiteDatabase != null) {
			mSQLiteDatabase.close();
			mSQLiteDatabase = null;
		}
		if (mOpenHelper != null) {
			mOpenHelper.close();
			mOpenHelper = null;
		}
		context = null;
		dbUtil = null;
	}

	/**
	 * 提交事务
	 */
	public void commit() {
		// Sends a literal COMMIT statement through execSQL, separate from the beginTransaction and
		// endTransaction pair.
		if (getSQLiteDatabase() != null) {
			getSQLiteDatabase().execSQL("commit;");
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		if (getSQLiteDatabase() != null) {
			return getSQLiteDatabase().delete(table, whereClause, whereArgs);
		} else {
			return -1;
		}
	}

	/**
	 * 结束事务
	 */
	public void endTransaction() {
		if (getSQLiteDatabase() != null) {
			getSQLiteDatabase().endTransaction();
		}
	}

	/**
	 * 
	 * 执行SQL语句
	 * 
	 */
	public void execSQL(String sql) {
		if (getSQLiteDatabase() != null)
			getSQLiteDatabase().execSQL(sql);
	}

	/**
	 * 
	 * 执行SQL语句
	 */
	public void execSQL(String sql, Object[] args) {
		if (getSQLiteDatabase() != null)
			getSQLiteDatabase().execSQL(sql, args);
	}

	/**
	 * 获得SQLite数据库对象
	 * 
	 * @return
	 */
	public SQLiteDatabase getSQLiteDatabase() {

		// The helper is created only while no handle is cached; getWritableDatabase is still
		// called each time and returns the helper's already open database after the first success.
		if (mSQLiteDatabase == null) {
			Log.e(TAG, "mSQLiteDatabase is NULL......................");
			mOpenHelper = new DatabaseHelper(context);
		}

		try {
			mSQLiteDatabase = mOpenHelper.getWritableDatabase();
		} catch (Exception e) {
			// On failure the exception is only logged and the previous field value, possibly null,
			// is returned; the wrappers treat null as unavailable.
			Log.e(TAG, "getWritableDatabase failed: " + e);
		}

		return mSQLiteDatabase;
	}

	/**
	 * 往数据库中插入数据
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return 如果返回-1就是未成功
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when the database is unavailable or when
		// SQLiteDatabase.insert fails, for instance on a unique-index conflict from
		// DatabaseHelper's schema.
		if (getSQLiteDatabase() != null) {
			return getSQLiteDatabase().insert(table, nullColumnHack, values);
		} else {
			return -1;
		}
	}

	/**
	 * 以selectionArgs为条件查询的记录
	 * 
	 * @param sql
	 *            sql语句
	 * @param selectionArgs
	 *            查询字符串
	 * @return 游标对象
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		// Same as rawQuery; the caller owns the returned Cursor and must close it.
		if (getSQLiteDatabase() != null) {
			return getSQLiteDatabase().rawQuery(sql, selectionArgs);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * 从数据库中查询出指定条件的数据
	 * 
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

		if (getSQLiteDatabase() != null) {
			return getSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		} else {
			return null;
		}
	}

	/**
	 * 从数据库中查询出指定条件的数据
	 * 
	 * @param sql
	 *            sql语句
	 * @param selectionArgs
	 *            数据查询条件
	 * @return 游标数据
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		if (getSQLiteDatabase() != null)
			return getSQLiteDatabase().rawQuery(sql, selectionArgs);
		else
			return null;
	}

	/**
	 * 标记事务成功
	 */
	public void setTransactionSuccessful() {
		// Marks the work done since beginTransaction; without it endTransaction rolls that work
		// back.
		if (getSQLiteDatabase() != null) {
			getSQLiteDatabase().setTransactionSuccessful();
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (getSQLiteDatabase() != null) {
			return getSQLiteDatabase().update(table, values, whereClause, whereArgs);
		} else {
			return -1;
		}
	}

}
