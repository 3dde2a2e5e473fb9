/*
 * Caches a per-user cloud file listing and its listing version in a local SQLite database named
 * vip_db. Rows in tbFile mirror CloudItem fields and are keyed by the user id passed as uid, while
 * tbVersion holds one version number per uid. Static methods work on a database and transaction
 * the caller already holds. Instance methods open the helper's own database and wrap their batch
 * writes in a transaction of their own. Readers return flat CloudItem lists and leave linking them
 * into a tree to the caller.
 */
package com.nordelor.player.vip.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordelor.player.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class CloudDbHelper extends SQLiteOpenHelper
{
    /**
     * Schema version 10: when a database with an older version is opened, SQLiteOpenHelper calls
     * onUpgrade, which discards every cached row.
     */
    public CloudDbHelper(Context context)
    {
        super(context, "vip_db", null, 10);
    }

    /**
     * Removes every cached row of the user in tbFile but leaves the tbVersion row alone.
     * CloudManager pairs it with insertFiles and setVersion inside one transaction.
     */
    public static void deleteUserFiles(SQLiteDatabase db, String uid)
    {
        db.execSQL("DELETE FROM tbFile where uid=?", new Object[]{uid});
    }

    private void createTables(SQLiteDatabase db)
    {
        // The server id sits in its own column beside the local _id and has no unique constraint,
        // so inserting the same item twice for one uid leaves two rows. Some column names differ
        // from the CloudItem fields: pid holds parentId, isFloder holds folder, videoWidth and
        // videoHeigh hold width and height, and lastTime holds playedDuration.
        db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("tbFile").append(" (").append(" _id INTEGER PRIMARY KEY AUTOINCREMENT, ").append("uid").append(" TEXT NOT NULL, ").append("id").append(" INTEGER NOT NULL, ").append("name").append(" TEXT NOT NULL, ").append("isFloder").append(" BOOLEAN NOT NULL, ").append("createDate").append(" INTEGER , ").append("pid").append(" INTEGER , ").append("hash").append(" TEXT , ").append("format").append(" INTEGER , ").append("duration").append(" INTEGER , ").append("rate").append(" INTEGER , ").append("videoWidth").append(" INTEGER , ").append("videoHeigh").append(" INTEGER , ").append("lastTime").append(" INTEGER , ").append("size").append(" INTEGER , ").append("version").append(" INTEGER ").append(" )").toString());
        // tbVersion has no key; only the delete-then-insert in setVersion keeps it to one row per
        // uid.
        db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append("tbVersion").append(" ( ").append("uid").append(" TEXT NOT NULL, ").append("version").append(" INTEGER )").toString());
    }

    private void dropTable(SQLiteDatabase db, String tableName)
    {
        String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
    }

    /**
     * Returns null for a null item, and both insert paths skip that item. The Boolean put for
     * isFloder is stored as integer 1 or 0, which is the text queryNodes matches against.
     */
    private static ContentValues toContentValues(CloudItem file, String uid)
    {
        if (file == null)
            return null;
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("id", Integer.valueOf(file.id));
        cv.put("name", file.name);
        cv.put("isFloder", Boolean.valueOf(file.folder));
        cv.put("createDate", Integer.valueOf(file.createDate));
        cv.put("pid", Integer.valueOf(file.parentId));
        cv.put("hash", file.hash);
        cv.put("format", Integer.valueOf(file.format));
        cv.put("duration", Integer.valueOf(file.duration));
        cv.put("rate", Integer.valueOf(file.rate));
        cv.put("videoWidth", Short.valueOf(file.width));
        cv.put("videoHeigh", Short.valueOf(file.height));
        cv.put("lastTime", Integer.valueOf(file.playedDuration));
        cv.put("size", Long.valueOf(file.size));
        cv.put("version", Integer.valueOf(file.version));

        return cv;
    }

    /**
     * Opens no transaction, so the caller decides atomicity; refreshData runs it twice inside one
     * transaction together with deleteUserFiles and setVersion. A null or empty list or a null
     * database does nothing.
     */
    public static void insertFiles(SQLiteDatabase db, ArrayList files, String uid)
    {
        Log.d("CloudDBHelper", "insertFiles");
        if ((files == null) || (files.size() <= 0)) {
            return;
        }
        if (db == null) {
            return;
        }
        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            CloudItem file = (CloudItem)iterator.next();
            ContentValues cv = toContentValues(file, uid);
            if (cv != null)
                db.insert("tbFile", null, cv);
        }
    }

    public static void setVersion(SQLiteDatabase db, String uid, int version)
    {
        Log.d("CloudDBHelper", "setVersion:" + version);
        if (db == null) {
            return;
        }
        // Deleting first leaves at most one row per uid, so getVersion reads the new value rather
        // than an older row.
        db.delete("tbVersion", "uid=?", new String[]{uid});
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("version", Integer.valueOf(version));

        Log.d("CloudDBHelper", "setVersion:" + version + " userName:" + uid);

        db.insert("tbVersion", null, cv);
    }

    /**
     * Deletes the rows matching each item's id and the uid, all in one transaction. If any delete
     * throws, endTransaction runs without setTransactionSuccessful and every delete is rolled
     * back. Only the id field of each item is read.
     */
    public void deleteFiles(ArrayList files,String uid)
    {
        Log.d("CloudDBHelper","deleteFiles");
        if (files == null)
            return;
        if (files.size() == 0)
            return;

        SQLiteDatabase db = getWritableDatabase();
        try{
            db.beginTransaction();
            for (Iterator iterator = files.iterator(); iterator.hasNext();)
            {
                Object obj = iterator.next();
                db.delete("tbFile", "id=? and uid=? ", new String[] { String.valueOf(((CloudItem)obj).id),uid });
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Clears the list before querying, so the list ends up empty when the user has no matching
     * rows. Items come back flat with parentId filled in, but parent is not assigned here;
     * CloudManager.attachNode builds the tree from these lists.
     */
    public void queryNodes(boolean folder, ArrayList list, String uid)
    {
        if (list != null)
        {
            list.clear();
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.query("tbFile", new String[]{"*"}, "isFloder=? AND uid=?", new String[]{folder ? "1" : "0", uid}, null, null, null);
            try {
                while (cursor.moveToNext())
                {
                    CloudItem file = new CloudItem();
                    file.createDate = cursor.getInt(cursor.getColumnIndex("createDate"));
                    file.id = cursor.getInt(cursor.getColumnIndex("id"));
                    file.name = cursor.getString(cursor.getColumnIndex("name"));
                    file.parentId = cursor.getInt(cursor.getColumnIndex("pid"));
                    file.hash = cursor.getString(cursor.getColumnIndex("hash"));
                    file.format = cursor.getInt(cursor.getColumnIndex("format"));
                    file.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    file.rate = cursor.getInt(cursor.getColumnIndex("rate"));
                    file.width = cursor.getShort(cursor.getColumnIndex("videoWidth"));
                    file.height = cursor.getShort(cursor.getColumnIndex("videoHeigh"));
                    file.playedDuration = cursor.getInt(cursor.getColumnIndex("lastTime"));
                    file.size = cursor.getLong(cursor.getColumnIndex("size"));
                    file.version = cursor.getInt(cursor.getColumnIndex("version"));
                    file.folder = (cursor.getInt(cursor.getColumnIndex("isFloder")) != 0);

                    list.add(file);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Returns -1 when the uid has no row, for example on first use or after onUpgrade has emptied
     * the table. When several rows exist, the first one returned wins.
     */
    public int getVersion(String uid)
    {
        Log.d("CloudDBHelper", "getVersion");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor = db.query("tbVersion", new String[]{"version"}, "uid=?", new String[]{uid}, null, null, null);
            if (cursor.getCount() > 0) {
                Log.d("CloudDBHelper", "getVersion hasData");
                cursor.moveToFirst();
                int i = cursor.getInt(0);
                return i;
            }
            return -1;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Uses the same row mapping as insertFiles, but runs on the helper's own database inside its
     * own transaction, so all the rows are committed together at endTransaction.
     */
    public void insertFilesTx(ArrayList files,String uid)
    {
        Log.d("CloudDBHelper", "insertFiles");
        if ((files == null) || (files.size() <= 0))
        {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        try{
            db.beginTransaction();
            for (Iterator iterator = files.iterator(); iterator.hasNext();) {
                CloudItem file = (CloudItem)iterator.next();
                ContentValues cv = toContentValues(file, uid);
                if (cv != null)
                    db.insert("tbFile", null, cv);
            }
            db.setTransactionSuccessful();
        }finally
        {
            db.endTransaction();
        }
    }

    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    /**
     * Drops both tables and recreates them empty rather than migrating them, so every cached
     * listing and version is lost. getVersion then returns -1 until a refresh or an upload writes
     * a version again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d("CloudDBHelper", "onUpgrade old:" + oldVersion + " new:" + newVersion);
        dropTable(db, "tbFile");
        dropTable(db, "tbVersion");
        onCreate(db);
    }

    /**
     * Does the same delete-then-insert as the static overload, but on the helper's own database
     * and without a transaction, so the two statements commit separately.
     */
    public void setVersion(String uid, int version)
    {
        Log.d("CloudDBHelper", "setVersion:" + version);
        SQLiteDatabase db = getWritableDatabase();
        if (db == null)
        {
            return;
        }
        db.delete("tbVersion", "uid=?", new String[]{uid});
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("version", Integer.valueOf(version));

        Log.d("CloudDBHelper", "setVersion:" + version + " userName:" + uid);

        db.insert("tbVersion", null, cv);
    }
}
