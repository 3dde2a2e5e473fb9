/*
 * Defines the app's SQLite schema plus its file name and version for SQLiteOpenHelper: media info,
 * playback history, saved paths with user name and password, play lists, web bookmarks and web
 * history, each keyed by an autoincrement _id. The public table and column constants name the same
 * identifiers the SQL here uses, and queryLimit turns a page number into a LIMIT clause for pages
 * of PAGE_SIZE rows. onCreate builds every table and unique index with IF NOT EXISTS; onUpgrade
 * either adds one column when coming from the previous version or drops all six tables and
 * rebuilds them through onCreate.
 */
package com.nordelor.player.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String TAG = "DatabaseHelper";

	/**
	 * Name of the database file SQLiteOpenHelper opens in the app's private database directory.
	 */
	private static final String DATABASE_NAME = "coolplayer.db";
	/**
	 * onUpgrade's only incremental step assumes the old version is DATABASE_VERSION - 1, so
	 * raising this also changes which old version that step is applied to.
	 */
	private static final int DATABASE_VERSION = 9;
	private static final int DATABASE_VERSION_OLD_1 = 1;
	private static final int DATABASE_VERSION_OLD_2 = 2;

	public static final String TABLE_HISTORY = "T_HISTORY";
	public final static String TABLE_MEDIA_INFO = "T_MEDIA_INFO";
	public final static String TABLE_WEB_BOOKMARK = "T_WEB_BOOKMARK";
	public final static String TABLE_WEB_HISTORY = "T_WEB_HISTORY";
	
	

	public static final String ID = "_id";
	public static final String MEDIA_NAME = "mediaName";
	public static final String MEDIA_PATH = "mediaPath";
	public static final String SYNOPSIS = "synopsis";
	public static final String CREATE_TIME = "createTime";
	public static final String MOVIE_NAME = "movieName";
	public static final String MOVIE_PATH = "moviePath";
	public static final String PLAY_PROGRESS = "playProgress";
	public static final String DURATION_TIME = "durationTime";

	public final static String BOOKMARK_NAME = "bookmarkName";
	public final static String BOOKMARK_SITE = "bookmarkSite";
	public final static String BOOKMARK_PLAY_COUNT = "bookmarkPlayCount";
	public final static String BOOKMARK_FAVICON = "bookmarkFavicon";

	public final static String HISTORY_SITE = "historySite";
	/**
	 * T_Path表字段
	 */
	public static final String TABLE_PATH = "T_PATH";
	public static final String PATH = "path";
	public static final String USER_NAME = "userName";
	public static final String PASSWORD = "password";
	/**
	 * T_PLAY_LIST表字段
	 */
	public static final String TABLE_PLAY_LIST = "T_PLAY_LIST ";
	/**
	 * Rows per page used by queryLimit.
	 */
	public static final int PAGE_SIZE = 20;
	public static final String ASC = "asc";
	public static final String DESC = "desc";

	/**
	 * Opening is lazy: the first getWritableDatabase or getReadableDatabase call creates or
	 * upgrades the file.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds SQLite's offset,count form for a zero-based page: page 2 gives 2*20 = 40, so "40,20"
	 * skips 40 rows and returns the next 20.
	 */
	public static String queryLimit(int page) {
		return page * PAGE_SIZE + "," + PAGE_SIZE;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		// Media catalogue; t_is_played starts at 0, t_create_date defaults to the current
		// timestamp and t_latest_play_date stays NULL until set.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MEDIA_INFO + "( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + " t_name TEXT NOT NULL,"
				+ " t_path TEXT NOT NULL," + "t_pic blob,"
				+ "t_size INTEGER,"
				+ "t_size_value TEXT, "
				+ "t_file_create_time INTEGER, "
				+ "t_played_duration INTEGER,"
				+ "t_width INTEGER, t_height INTEGER,"
				+ "t_duration INTEGER, "
				+ "t_bitrate INTEGER ,"
				+ "t_acodetype TEXT, "
				+ " t_vcodetype TEXT , "
				+ "t_samplerate INTEGER ,"
				+ "t_artist TEXT,"
				+ "t_title TEXT, "
				+ "t_album TEXT,"
				+ "t_folder TEXT," + "t_create_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP," + " t_is_played INTEGER DEFAULT 0,"
				+" t_latest_play_date TIMESTAMP DEFAULT NULL," + "t_type INTEGER," +	"t_scan INTEGER " 	
				+ ") ";
		db.execSQL(sql);
		// Unique on (t_name, t_path), so inserting the same file a second time fails instead of
		// adding a row.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS" + " I_MEDIA_INFO " + "ON " + TABLE_MEDIA_INFO +"(t_name, t_path)");

		String history = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MOVIE_NAME + " TEXT NOT NULL, " + MOVIE_PATH + " TEXT NOT NULL, " + PLAY_PROGRESS + " INTEGER NOT NULL, "
				+ DURATION_TIME + " INTEGER NOT NULL, " + CREATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")";
		db.execSQL(history);
		// One history row per movie name and path pair; inserting an existing pair fails the
		// unique index.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS" + " I_HISTORY " + "ON " + TABLE_HISTORY + "(movieName, moviePath)");
		/**
		 * T_PATH表创建
		 */
		String sql2 = "CREATE TABLE IF NOT EXISTS " + TABLE_PATH + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PATH + " TEXT NOT NULL, " + USER_NAME + " TEXT NOT NULL, " + PASSWORD + " TEXT NOT NULL, "
				+ CREATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")";
		Log.i(TAG, "sql: " + sql2);
		// T_PATH gets no unique index, so identical path rows can be stored repeatedly.
		db.execSQL(sql2);
		/**
		 * T_PLAY_LIST表创建
		 */
		String sql3 = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAY_LIST + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MEDIA_NAME + " TEXT NOT NULL, " + MEDIA_PATH + " TEXT NOT NULL, " + SYNOPSIS + " TEXT NOT NULL, "
				+ CREATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")";
		String sql3s = "CREATE UNIQUE INDEX IF NOT EXISTS" + " I_PLAY_LIST " + "ON T_PLAY_LIST(mediaName, mediaPath)";
		db.execSQL(sql3);
		db.execSQL(sql3s);

		// New installs get the favicon BLOB column here; onUpgrade adds the same column to
		// databases exactly one version older, so both end with the same bookmark layout.
		String sql5 = "CREATE TABLE IF NOT EXISTS "+TABLE_WEB_BOOKMARK + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ BOOKMARK_NAME + " TEXT NOT NULL, " + BOOKMARK_SITE + " TEXT NOT NULL," +BOOKMARK_PLAY_COUNT+" INTEGER NOT NULL,"+ BOOKMARK_FAVICON + " BLOB,"
			+ CREATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")";


		String sql5s = "CREATE UNIQUE INDEX IF NOT EXISTS" + " I_BOOKMARK " + "ON " + TABLE_WEB_BOOKMARK + "(" + BOOKMARK_NAME + ", " + BOOKMARK_SITE + ")";
		db.execSQL(sql5);
		db.execSQL(sql5s);


		String sql6="CREATE TABLE IF NOT EXISTS "+TABLE_WEB_HISTORY+"(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ HISTORY_SITE + " TEXT NOT NULL,"+ CREATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")";
		// Each site appears at most once in web history.
		String sql6s = "CREATE UNIQUE INDEX IF NOT EXISTS" + " I_WEB_HISTORY " + "ON " + TABLE_WEB_HISTORY + "(" + HISTORY_SITE + ")";
		db.execSQL(sql6);
		db.execSQL(sql6s);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.i(TAG, "onUpgrade");
		// Coming from exactly one version below the current (8 to 9 with the values above), only
		// the favicon column is added and every existing row is kept.
		if (oldVersion == DATABASE_VERSION - 1) {
			db.execSQL("ALTER TABLE "  + TABLE_WEB_BOOKMARK + " ADD COLUMN "+BOOKMARK_FAVICON+" blob DEFAULT NULL;");
			return;
		}
		// Any other old version loses all stored data: the six tables are dropped and recreated
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEB_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEB_BOOKMARK);

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEDIA_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATH);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_LIST);


		// onCreate's IF NOT EXISTS statements recreate the tables and the unique indexes dropped
		// along with them.
		onCreate(db);
	}
}
