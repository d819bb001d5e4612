/*
 * Logs files written to the cache in TbFileCache. insert builds a row of filename, size and the
 * current time as ContentValues and passes it to insertObj. objectToContentValues copies those
 * values unchanged. The data column is never filled here.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.util.GsonUtil;

/**
 * Files written to the cache folder, with their sizes.
 */
public class FileCacheDao extends BaseDao {
    public static final String TABLE_NAME = "TbFileCache";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, filename TEXT, size LONG, time LONG, data TEXT)";

    private static FileCacheDao instance;

    public static FileCacheDao Instance() {
        if (instance == null) {
            instance = new FileCacheDao();
        }
        return instance;
    }

    private FileCacheDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // A version change drops the log and starts it empty.
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // The object must be a ContentValues; any other type throws ClassCastException.
        values.putAll((ContentValues) obj);
    }

    public synchronized int insert(String filename, long size) {
        ContentValues values = new ContentValues();
        values.put("filename", filename);
        values.put("size", size);
        // Milliseconds since the epoch at the moment of insert.
        values.put("time", System.currentTimeMillis());
        return insertObj(TABLE_NAME, values);
    }
}
