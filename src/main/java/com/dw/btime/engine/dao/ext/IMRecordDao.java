/*
 * Holds chat records of the first message format as plain JSON in their own table of the chat
 * database. queryAll returns every row in insertion order, and dropTable removes the table from
 * the live database afterwards.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.im.struct.IMRecord;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;

/**
 * The chat table of the first message format.
 */
public class IMRecordDao extends BaseDaoEx {
    public static final String TABLE_NAME = "TbIMRecord";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT)";

    private static IMRecordDao instance;

    public static IMRecordDao Instance() {
        if (instance == null) {
            instance = new IMRecordDao();
        }
        return instance;
    }

    private IMRecordDao() {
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
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /** Rows of the old table, kept only until they are moved to the V1 table. */
    public synchronized ArrayList<IMRecord> queryAll() {
        return queryList(TABLE_NAME, null, null, "id ASC", null, IMRecord.class);
    }

    public synchronized void dropTable() {
        try {
            // Drops the table on the database getDB returns, outside the helper's create and
            // upgrade calls. An exception is printed and swallowed, so the caller gets no sign
            // that the drop failed.
            dropTable(getDB(), TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
