/*
 * Caches PrenatalCareItem objects in TbPrenatalCareItem, storing only their Gson JSON. There is no
 * key column, so callers cannot fetch or change one item: they clear the table with deleteAll,
 * write the new list with insertList and read everything with queryList.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class PrenatalCareItemDao extends BaseDao {
    public static final String TABLE_NAME = "TbPrenatalCareItem";

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT )";

    private PrenatalCareItemDao() {
    }

    public static PrenatalCareItemDao Instance() {
        if (instance == null) {
            instance = new PrenatalCareItemDao();
        }
        return instance;
    }

    private static PrenatalCareItemDao instance;


    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Whenever oldVersion differs from newVersion the table is dropped and rebuilt, so cached
        // items never survive a schema change.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues cv) {
        try {
            // Exceptions from Gson are printed rather than thrown, so the row's values are left
            // without data.
            String text = GsonUtil.createGson().toJson(object);
            cv.put("data", text);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<PrenatalCareItem> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, PrenatalCareItem.class);
    }

    public synchronized int insertList(List<PrenatalCareItem> recordList) {
        return insertList(TABLE_NAME, recordList);
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }


}
