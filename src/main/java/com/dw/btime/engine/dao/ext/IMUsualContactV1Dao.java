/*
 * Keeps the usual chat contacts as JSON rows in a single-column table with no owner column, so the
 * list does not depend on who is logged in. Contacts are added one at a time or as a list and read
 * back in insertion order. deleteAll is the only removal, and any database version change drops
 * and recreates the table empty.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat contacts used most.
 */
public class IMUsualContactV1Dao extends BaseDaoEx {
    public static final String TABLE_NAME = "TbIMUsualContactV1";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT)";

    private static IMUsualContactV1Dao instance;

    public static IMUsualContactV1Dao Instance() {
        if (instance == null) {
            instance = new IMUsualContactV1Dao();
        }
        return instance;
    }

    private IMUsualContactV1Dao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // Every version change discards the stored contacts instead of migrating them.
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // With only data stored, there is no column to find, update or delete a single contact by.
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<IMUsualContactV1> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized ArrayList<IMUsualContactV1> queryList() {
        return queryList(TABLE_NAME, null, null, "id ASC", null, IMUsualContactV1.class);
    }

    public synchronized int insert(IMUsualContactV1 contact) {
        return insertObj(TABLE_NAME, contact);
    }
}
