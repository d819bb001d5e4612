/*
 * Caches the user's classes as JSON, with cid copied into a column so one class can be updated,
 * deleted or loaded by it. The full list reads every row in insertion order. Data methods are
 * synchronized on the single shared instance, and any schema version change drops and recreates
 * the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's classes, by cid.
 */
public class LitClassDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitClass";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, data TEXT)";

    private static LitClassDao instance;

    public static LitClassDao Instance() {
        if (instance == null) {
            instance = new LitClassDao();
        }
        return instance;
    }

    private LitClassDao() {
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
        // data is written for any object; cid is set only for a LitClass, so other objects' rows
        // can't be found by cid.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof LitClass)) {
            return;
        }
        LitClass o = (LitClass) obj;
        values.put("cid", lv(o.getCid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(LitClass litClass) {
        return insertObj(TABLE_NAME, litClass);
    }

    public synchronized int insertList(List<LitClass> list) {
        // Appends the list; nothing here removes rows already stored under the same cids.
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(LitClass litClass) {
        if (litClass == null) {
            return 0;
        }
        // The table has no unique constraint on cid, so a class inserted twice has two rows, and
        // both are rewritten here.
        return update(TABLE_NAME, "cid=?", args(lv(litClass.getCid())), litClass);
    }

    public synchronized int delete(long cid) {
        return delete(TABLE_NAME, "cid=?", args(cid));
    }

    public synchronized LitClass queryLitClass(long cid) {
        // Looks up by cid only; a null result has to be handled by the caller.
        return query(TABLE_NAME, "cid=?", args(cid), null, LitClass.class);
    }

    public synchronized ArrayList<LitClass> queryList() {
        // "id ASC" on the autoincrement key returns classes in the order they were inserted.
        return queryList(TABLE_NAME, null, null, "id ASC", null, LitClass.class);
    }
}
