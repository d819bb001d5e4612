/*
 * Keeps FarmData entries in TbFarm as nothing but their Gson JSON. With no key columns there is
 * nothing to filter by, so entries are listed whole in insertion order or cleared together.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.file.FarmData;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;

public class FarmDao extends BaseDao {
    public static final String TABLE_NAME = "TbFarm";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT)";

    private static FarmDao instance;

    public static FarmDao Instance() {
        if (instance == null) {
            instance = new FarmDao();
        }
        return instance;
    }

    private FarmDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and recreates it empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // No column besides data is filled, whatever the object type.
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized ArrayList<FarmData> queryList() {
        // id ASC follows insertion order.
        return queryList(TABLE_NAME, null, null, "id ASC", null, FarmData.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
