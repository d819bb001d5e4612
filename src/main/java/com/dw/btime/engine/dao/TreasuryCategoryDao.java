/*
 * Caches library categories as JSON rows, each tagged with its content type. A whole type's list
 * can be cleared, refilled and read back in insertion order. The shared instance writes rows
 * through objectToContentValues during inherited inserts, and the type column drives the filtered
 * delete and query.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.library.Category;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Library categories, by content type.
 */
public class TreasuryCategoryDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryCategory";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, type INTEGER, data TEXT)";

    private static TreasuryCategoryDao instance;

    public static TreasuryCategoryDao Instance() {
        if (instance == null) {
            instance = new TreasuryCategoryDao();
        }
        return instance;
    }

    private TreasuryCategoryDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of schema version, up or down, drops the table and rebuilds it empty, so
        // cached categories are refetched rather than migrated.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // The JSON is written for every object, but only a Category gets a type; any other object
        // keeps a NULL type and so never matches a type=? filter.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof Category)) {
            return;
        }
        Category o = (Category) obj;
        values.put("type", iv(o.getType()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int deleteAll(int type) {
        return delete(TABLE_NAME, "type=?", args(type));
    }

    public synchronized int insertList(List<Category> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized ArrayList<Category> queryCategoies(int type) {
        // Ordering by the autoincrement id returns the categories of a type in the order they were
        // inserted.
        return queryList(TABLE_NAME, "type=?", args(type), "id ASC", null, Category.class);
    }
}
