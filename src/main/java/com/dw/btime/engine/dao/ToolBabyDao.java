/*
 * Stores the baby lists that tools show, in TbToolBaby, grouped by an integer tool type. The type
 * is not read from BabyInfo. insertList parks it in an instance field, and objectToContentValues
 * copies that field into each row as it is built. Each type's list is deleted and read as a whole,
 * in insertion order.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.bravero.webser.baby.api.BabyInfo;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * The babies each tool lists, by tool type.
 */
public class ToolBabyDao extends BaseDao {
    public static final String TABLE_NAME = "TbToolBaby";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, type INTEGER, data TEXT)";

    private static ToolBabyDao instance;

    public static ToolBabyDao Instance() {
        if (instance == null) {
            instance = new ToolBabyDao();
        }
        return instance;
    }

    private ToolBabyDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // data always gets the JSON of the object passed in, but the type column is filled only
        // for a BabyInfo.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof BabyInfo)) {
            return;
        }
        BabyInfo o = (BabyInfo) obj;
        // The value comes from the latest insertList call, not from the baby record.
        values.put("type", type);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    private int type;

    public synchronized int insertList(int type, List<BabyInfo> list) {
        // This must be set before insertList builds the rows. Because the method is synchronized,
        // no other call on this instance can change it mid-insert.
        this.type = type;
        return insertList(TABLE_NAME, list);
    }

    public synchronized int delete(int type) {
        // Clears one tool's list, so it can be replaced with a fresh insertList.
        return delete(TABLE_NAME, "type=?", args(type));
    }

    public synchronized ArrayList<BabyInfo> queryBabyList(int type) {
        return queryList(TABLE_NAME, "type=?", args(type), "id ASC", null, BabyInfo.class);
    }
}
