/*
 * Keeps room messages of the older format as JSON rows in a single-column table, reached through
 * one lazily built instance. queryAll reads the rows back in insertion order, and the table can
 * then be cleared or dropped. Any change of database version drops and recreates the table empty.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.im.struct.IMRoomMessage;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;

/**
 * The chat table of the first message format.
 */
public class IMRoomMsgDao extends BaseDaoEx {
    public static final String TABLE_NAME = "TbIMRoomMsg";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT)";

    private static IMRoomMsgDao instance;

    public static IMRoomMsgDao Instance() {
        if (instance == null) {
            instance = new IMRoomMsgDao();
        }
        return instance;
    }

    private IMRoomMsgDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // Rows are not migrated: any version change discards every stored message.
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // Only the JSON text is stored, so no column can be filtered on and rows differ only by
        // id.
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /** Rows of the old table, kept only until they are moved to the V1 table. */
    public synchronized ArrayList<IMRoomMessage> queryAll() {
        return queryList(TABLE_NAME, null, null, "id ASC", null, IMRoomMessage.class);
    }

    public synchronized void dropTable() {
        try {
            dropTable(getDB(), TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
