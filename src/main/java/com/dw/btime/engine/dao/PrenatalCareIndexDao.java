/*
 * Caches PrenatalCareIndex objects as Gson JSON only, one row each, with no columns to filter or
 * match on. The list is written with insertList, read whole with queryList and cleared with
 * deleteAll, so refreshing it means deleting first.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class PrenatalCareIndexDao extends BaseDao {
    public static final String TABLE_NAME = "TbPrenatalCareIndex";

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT )";

    private PrenatalCareIndexDao() {
    }

    public static PrenatalCareIndexDao Instance() {
        if (instance == null) {
            instance = new PrenatalCareIndexDao();
        }
        return instance;
    }

    private static PrenatalCareIndexDao instance;


    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any database version change, up or down, drops this table and recreates it empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues cv) {
        try {
            // A serialization failure is printed and leaves data unset in the values for that row.
            String text = GsonUtil.createGson().toJson(object);
            cv.put("data", text);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<PrenatalCareIndex> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, PrenatalCareIndex.class);
    }

    public synchronized int insertList(List<PrenatalCareIndex> recordList) {
        return insertList(TABLE_NAME, recordList);
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }


}
